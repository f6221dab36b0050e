/*
 * Parcelable holder for a progress percentage, an optional StepProcess and a VAST ad id, so these
 * values can travel between Android components. vastAdId starts at the NO_VAST_AD sentinel, and
 * hasVastId tests against that sentinel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order: an int, then an int ordinal, then a string.
 */
package com.gardenor.webediads.player.models.tags.krux;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardenor.webediads.player.models.StepProcess;

public class KruxSummary implements Parcelable {

    public static final String NO_VAST_AD = "NO_VAST_AD";
    public static final Creator<KruxSummary> CREATOR = new Creator<KruxSummary>() {
        @Override
        public KruxSummary createFromParcel(final Parcel pParcel) {
            return new KruxSummary(pParcel);
        }

        @Override
        public KruxSummary[] newArray(final int pSize) {
            return new KruxSummary[pSize];
        }
    };

    private int progressionPercent;
    private StepProcess stepProcess;
    private String vastAdId = NO_VAST_AD;

    public KruxSummary() {
        // Empty
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getProgressionPercent() {
        return progressionPercent;
    }

    public StepProcess getStepProcess() {
        return stepProcess;
    }

    public String getVastAdId() {
        return vastAdId;
    }

    public boolean hasVastId() {
        // Because the sentinel is the receiver of equals, a null vastAdId counts as having an id:
        // after setVastAdId(null), hasVastId() returns true.
        return !NO_VAST_AD.equals(vastAdId);
    }

    public void setProgressionPercent(final int pProgressionPercent) {
        progressionPercent = pProgressionPercent;
    }

    public void setStepProcess(final StepProcess pStepProcess) {
        stepProcess = pStepProcess;
    }

    public void setVastAdId(final String pVastAdId) {
        vastAdId = pVastAdId;
    }

    @Override
    public String toString() {
        return "KruxSummary{" +
                "progressionPercent=" + progressionPercent +
                ", stepProcess=" + stepProcess +
                ", vastAdId='" + vastAdId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel pParcel, final int pInt) {
        pParcel.writeInt(progressionPercent);
        // The enum is stored as its ordinal, with -1 standing for null. Ordinals follow
        // declaration order, so the writer and the reader must use the same StepProcess
        // definition.
        pParcel.writeInt(stepProcess == null ? -1 : stepProcess.ordinal());
        pParcel.writeString(vastAdId);
    }

    protected KruxSummary(final Parcel pParcel) {
        progressionPercent = pParcel.readInt();
        final int tmpStepProcess = pParcel.readInt();
        // Reverses the ordinal encoding: a stored 2 becomes StepProcess.values()[2], and -1
        // becomes null.
        stepProcess = tmpStepProcess == -1 ? null : StepProcess.values()[tmpStepProcess];
        // readString returns the string exactly as it was written, null included, so an unset
        // sentinel or an explicit null both survive the round trip.
        vastAdId = pParcel.readString();
    }
}

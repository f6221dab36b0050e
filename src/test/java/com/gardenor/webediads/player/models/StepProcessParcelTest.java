/*
 * Checks that a KruxSummary survives a Parcel round trip with its step and progression percent,
 * and that a summary with no step comes back with a null step.
 */
package com.gardenor.webediads.player.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import com.gardenor.webediads.player.models.tags.krux.KruxSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepProcessParcelTest {

    private static KruxSummary roundTrip(KruxSummary summary) {
        Parcel parcel = Parcel.obtain();
        try {
            // Write, rewind to position 0, then read back through CREATOR; without the rewind the
            // read would start at the end of the written data.
            summary.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return KruxSummary.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel to the pool even if reading it back throws.
            parcel.recycle();
        }
    }

    @Test
    public void theStepSurvivesTheParcelAndNoStepStaysNone() {
        KruxSummary summary = new KruxSummary();
        summary.setStepProcess(StepProcess.POSTROLL);
        summary.setProgressionPercent(75);
        KruxSummary restored = roundTrip(summary);
        assertEquals(StepProcess.POSTROLL, restored.getStepProcess());
        assertEquals(75, restored.getProgressionPercent());

        assertNull(roundTrip(new KruxSummary()).getStepProcess());
    }
}

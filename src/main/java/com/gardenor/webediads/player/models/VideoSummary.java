/*
 * Holds the viewing statistics of one video, such as pauses, scrubs, furthest position, share
 * viewed, orientation and exit reason, filled field by field through setters and increment
 * methods. toMap renders them as a map from readable keys to strings, with booleans as YES or NO
 * and orientation as a word. The class implements Parcelable so Android components can pass it
 * along: writeToParcel and the private Parcel constructor must keep the same field order, and
 * CREATOR is how the platform rebuilds an instance. maxPosition and segmendViewed only rise
 * through their setters.
 */
package com.gardenor.webediads.player.models;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * wrapper for videos summaries
 */
public class VideoSummary implements Parcelable {

    /**
     * Values written by toMap: UNKNOWN for an orientation that is neither portrait nor landscape,
     * YES and NO for booleans.
     */
    public static final String UNKNOWN = "UNKNOWN";
    public static final String YES = "YES";
    public static final String NO = "NO";

    /**
     * Keys of the map built by toMap; changing a key string changes what every consumer of that
     * map receives.
     */
    public static final String KEY_ID = "ID";
    public static final String KEY_VIDEO_LENGTH = "Video length";
    public static final String KEY_VIDEO_COMPLETED = "Video completed";
    public static final String KEY_VIDEO_PAUSED = "Video paused";
    public static final String KEY_VIDEO_PAUSE_COUNT = "Video pause count";
    public static final String KEY_VIDEO_SCRUBBED = "Video scrubbed";
    public static final String KEY_VIDEO_SCRUBBED_COUNT = "Video scrub count";
    public static final String KEY_VIDEO_TOTAL_TIME_WATCHED = "Total time watched";
    public static final String KEY_VIDEO_ORIENTATION = "Orientation";
    public static final String KEY_VIDEO_ORIENTATION_CHANGED = "Orientation changed";
    public static final String KEY_VIDEO_DID_SHARE = "Did share";
    public static final String KEY_VIDEO_IS_POSTROLL = "Postroll";
    public static final String KEY_VIDEO_TITLE = "Title";
    public static final String KEY_VIDEO_SEGMEND_VIEWED = "Segmend viewed";
    public static final String KEY_VIDEO_EXIT_REASON = "Reason for video exit";
    /**
     * Percent marks 25, 50, 75 and 100; under25 is what toMap reports in place of a segmendViewed
     * of 0.
     */
    public static final int[] summaryPercentages = new int[]{25, 50, 75, 100};
    public static final String under25 = "under-25";
    public static final String PORTRAIT = "Portrait";
    public static final String LANDSCAPE = "Landscape";

    /**
     * Lets the platform rebuild instances from a Parcel through the private Parcel constructor and
     * allocate typed arrays of them.
     */
    public static final Creator< VideoSummary > CREATOR = new Creator< VideoSummary >() {
        @Override
        public VideoSummary createFromParcel( Parcel p ) {
            return new VideoSummary( p );
        }

        @Override
        public VideoSummary[] newArray( int size ) {
            return new VideoSummary[size];
        }
    };


    public String getVideoId() {
        return videoId;
    }

    private String videoId;
    private int duration = 0;
    private boolean completed = false;
    private boolean hasBeenPaused = false;
    private int pauseCount = 0;
    private boolean hasBeenScrubbed = false;
    private int scrubbedCount = 0;
    /**
     * Largest value ever passed to setMaxPosition; toMap reports it under the total time watched
     * key.
     */
    private int maxPosition = 0;
    private int segmendViewed = 0;
    /**
     * Starts as ORIENTATION_UNDEFINED, which toMap reports as UNKNOWN until setOrientation is
     * called with portrait or landscape.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean isOrientationChanged = false;
    /**
     * Null until set; a null reason is left out of toMap and travels through a Parcel as -1.
     */
    private ExitReason exitReason = null;
    private boolean didShare = false;
    private boolean isPostroll = false;
    private String videoTitle = null;

    public int getDuration() {
        return duration;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isHasBeenPaused() {
        return hasBeenPaused;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public boolean isHasBeenScrubbed() {
        return hasBeenScrubbed;
    }

    public int getScrubbedCount() {
        return scrubbedCount;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    public int getSegmendViewed() {
        return segmendViewed;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isOrientationChanged() {
        return isOrientationChanged;
    }

    public ExitReason getExitReason() {
        return exitReason;
    }

    public boolean isDidShare() {
        return didShare;
    }

    public boolean isPostroll() {
        return isPostroll;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoId( final String videoId ) {
        this.videoId = videoId;
    }

    public void setDuration( final int duration ) {
        this.duration = duration;
    }

    public void setCompleted( final boolean completed ) {
        this.completed = completed;
    }

    public void setHasBeenPaused( final boolean hasBeenPaused ) {
        this.hasBeenPaused = hasBeenPaused;
    }

    public void setPauseCount( final int pauseCount ) {
        this.pauseCount = pauseCount;
    }

    public void setHasBeenScrubbed( final boolean hasBeenScrubbed ) {
        this.hasBeenScrubbed = hasBeenScrubbed;
    }

    public void setScrubbedCount( final int scrubbedCount ) {
        this.scrubbedCount = scrubbedCount;
    }

    public void setMaxPosition( final int maxPosition ) {
        // Only a value at least as large as the current one is kept, so after calls with 4000 then
        // 2500 maxPosition stays 4000; since the field starts at 0, a negative value is never
        // stored.
        if( maxPosition >= this.maxPosition ) {
            this.maxPosition = maxPosition;
        }
    }

    public void setSegmendViewed( final int segmendViewed ) {
        // Same rule as setMaxPosition: a later 25 does not overwrite an earlier 50.
        if( segmendViewed >= this.segmendViewed ) {
            this.segmendViewed = segmendViewed;
        }
    }

    public void setOrientation( final int orientation ) {
        this.orientation = orientation;
    }

    public void setIsOrientationChanged( final boolean isOrientationChanged ) {
        this.isOrientationChanged = isOrientationChanged;
    }

    public void setExitReason( final ExitReason exitReason ) {
        this.exitReason = exitReason;
    }

    public void setDidShare( final boolean didShare ) {
        this.didShare = didShare;
    }

    public void setIsPostroll( final boolean isPostroll ) {
        this.isPostroll = isPostroll;
    }

    public void setVideoTitle( final String videoTitle ) {
        this.videoTitle = videoTitle;
    }

    /**
     * Only the count changes; hasBeenPaused is not touched here and must be set on its own.
     */
    public void incrementPauseCount() {
        pauseCount++;
    }

    public void incrementScrubbedCount() {
        scrubbedCount++;
    }

    /**
     * Builds a new map on each call; videoId and videoTitle are put even when null, while the exit
     * reason key is present only when a reason was set.
     */
    public Map< String, String > toMap() {
        final Map< String, String > values = new HashMap< String, String >();

        values.put( KEY_ID, videoId );
        values.put( KEY_VIDEO_LENGTH, String.valueOf( duration ) );
        values.put( KEY_VIDEO_COMPLETED, getStringForBoolean( completed ) );
        values.put( KEY_VIDEO_PAUSED, getStringForBoolean( hasBeenPaused ) );
        values.put( KEY_VIDEO_PAUSE_COUNT, String.valueOf( pauseCount ) );
        values.put( KEY_VIDEO_SCRUBBED, getStringForBoolean( hasBeenScrubbed ) );
        values.put( KEY_VIDEO_SCRUBBED_COUNT, String.valueOf( scrubbedCount ) );
        values.put( KEY_VIDEO_TOTAL_TIME_WATCHED, String.valueOf( maxPosition ) );
        values.put( KEY_VIDEO_ORIENTATION, getStringForOrientation( orientation ) );
        values.put( KEY_VIDEO_ORIENTATION_CHANGED, getStringForBoolean( isOrientationChanged ) );
        values.put( KEY_VIDEO_DID_SHARE, getStringForBoolean( didShare ) );
        values.put( KEY_VIDEO_IS_POSTROLL, getStringForBoolean( isPostroll ) );
        values.put( KEY_VIDEO_TITLE, videoTitle );
        // A segmendViewed of 0 gives "under-25%"; 50 gives "50%".
        values.put( KEY_VIDEO_SEGMEND_VIEWED, ( segmendViewed == 0 ? under25 : String.valueOf( segmendViewed ) ) + "%" );

        if( exitReason != null ) {
            values.put( KEY_VIDEO_EXIT_REASON, exitReason.getLabel() );
        }

        return values;
    }

    @Override
    public String toString() {
        return "VideoSummary{" +
                "videoId='" + videoId + '\'' +
                ", duration=" + duration +
                ", completed=" + completed +
                ", hasBeenPaused=" + hasBeenPaused +
                ", pauseCount=" + pauseCount +
                ", hasBeenScrubbed=" + hasBeenScrubbed +
                ", scrubbedCount=" + scrubbedCount +
                ", maxPosition=" + maxPosition +
                ", segmendViewed=" + segmendViewed +
                ", orientation=" + orientation +
                ", isOrientationChanged=" + isOrientationChanged +
                ", exitReason=" + exitReason +
                ", didShare=" + didShare +
                ", isPostroll=" + isPostroll +
                ", videoTitle='" + videoTitle + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel p, int flags ) {
        p.writeString( videoId );
        p.writeInt( duration );
        // Each boolean is written as one byte, 1 for true and 0 for false, and read back with any
        // nonzero byte meaning true.
        p.writeByte( (byte)( completed ? 1 : 0 ) );
        p.writeByte( (byte)( hasBeenPaused ? 1 : 0 ) );
        p.writeInt( pauseCount );
        p.writeByte( (byte)( hasBeenScrubbed ? 1 : 0 ) );
        p.writeInt( scrubbedCount );
        p.writeInt( maxPosition );
        p.writeInt( segmendViewed );
        p.writeInt( orientation );
        p.writeByte( (byte)( isOrientationChanged ? 1 : 0 ) );
        // The exit reason is sent as its enum ordinal, with -1 for none; the reading side indexes
        // ExitReason.values() with it, so both sides must share the same constant order.
        p.writeInt( exitReason == null ? -1 : exitReason.ordinal() );
        p.writeByte( (byte)( didShare ? 1 : 0 ) );
        p.writeByte( (byte)( isPostroll ? 1 : 0 ) );
        p.writeString( videoTitle );
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch in order or type
     * would shift every later field.
     */
    private VideoSummary( Parcel p ) {
        videoId = p.readString();
        duration = p.readInt();
        completed = p.readByte() != 0;
        hasBeenPaused = p.readByte() != 0;
        pauseCount = p.readInt();
        hasBeenScrubbed = p.readByte() != 0;
        scrubbedCount = p.readInt();
        maxPosition = p.readInt();
        segmendViewed = p.readInt();
        orientation = p.readInt();
        isOrientationChanged = p.readByte() != 0;

        int readInt = p.readInt();

        exitReason = readInt == -1 ? null : ExitReason.values()[readInt];

        didShare = p.readByte() != 0;
        isPostroll = p.readByte() != 0;
        videoTitle = p.readString();
    }

    /**
     * Starts with the field defaults: zero counts, false flags, undefined orientation, and null
     * id, title and exit reason.
     */
    public VideoSummary() {
    }

    public String getStringForBoolean( final boolean value ) {
        return value ? YES : NO;
    }

    /**
     * Maps the Configuration orientation constants to PORTRAIT or LANDSCAPE; any other value,
     * ORIENTATION_UNDEFINED included, gives UNKNOWN.
     */
    public static String getStringForOrientation( final int orientation ) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : UNKNOWN;
    }

    /**
     * Why playback ended; toMap reports the label, and a Parcel carries the ordinal.
     */
    public static enum ExitReason {
        USER_EXIT( "user exited" ),
        VIDEO_COMPLETED( "video completed" ),
        ERROR( "error encountered" ),
        LAYER_CLICKED( "layer clicked" );

        private String label;

        ExitReason( final String label ) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}

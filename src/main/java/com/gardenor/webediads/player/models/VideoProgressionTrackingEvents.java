/*
 * Turns a playback position in milliseconds into the list of tracking URLs due at that point.
 * getProgressionHitURLWhen combines two sources. The first is the standard start, quartile,
 * midpoint and complete steps, whose percentages are given at construction to a
 * PercentProgressionChecker that decides which are due. The second is the custom progressions,
 * which fire on start, near the end, at a time offset or at a percent offset. A map of consumed
 * progressions, written by setConsumed and read by isTrackingEventConsumed, stops each custom
 * progression from firing more than once over the object's life.
 */
package com.gardenor.webediads.player.models;

import android.text.TextUtils;
import android.util.Log;

import tracking.Progression;
import tracking.TrackingEvent;
import tracking.TrackingEvents;

import com.gardenor.webediads.player.util.TimeFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoProgressionTrackingEvents {

    /**
     * Video length in milliseconds, held as a double so that getProgressionRatio divides without
     * integer truncation.
     */
    private double duration;
    private TrackingEvents trackingEvents;

    private PercentProgressionChecker trackingEventPercentageChecker;

    /**
     * Keyed by each Progression, or any object passed to setConsumed, and set to true once its URL
     * has been returned; nothing in this class removes or resets an entry.
     */
    private Map<Object, Boolean> trackingEventDone = new HashMap<Object, Boolean>();

    public VideoProgressionTrackingEvents( TrackingEvents trackingEvents, int duration ) {
        this.duration = duration;
        this.trackingEvents = trackingEvents;
        // Only the steps the tracking events declare are passed, so an ad without a midpoint hands
        // the checker 0, 25, 75 and 95.
        trackingEventPercentageChecker = new PercentProgressionChecker( this.duration, getPercentageTrackingEvents( trackingEvents ) );
    }

    /**
     * Collects the URLs for the standard steps the checker reports at this position; no consumed
     * map is consulted here, so repeat suppression for these steps rests with the checker.
     */
    private List< String > checkTrackingEvent( double position ) {
        List< String > hitURLs = new ArrayList< String >();
        if( trackingEvents == null ) {
            return hitURLs;
        }
        if( position < 0 ) {
            return hitURLs;
        }

        List< Integer > percentages = trackingEventPercentageChecker.getPercentageWhen( position );

        if( percentages != null && !percentages.isEmpty() ) {
            for( int j = 0; j < percentages.size(); j++ ) {
                int percent = percentages.get( j );

                TrackingEvent next = null;

                // Each reported percentage is matched against the ProgressionRatioStep values; a
                // value matching none leaves next null and is skipped.
                if( percent == ProgressionRatioStep.start ) {
                    next = TrackingEvent.start;
                } else if( percent == ProgressionRatioStep.firstQuartile ) {
                    next = TrackingEvent.firstQuartile;
                } else if( percent == ProgressionRatioStep.midPoint ) {
                    next = TrackingEvent.midpoint;
                } else if( percent == ProgressionRatioStep.thirdQuartile ) {
                    next = TrackingEvent.thirdQuartile;
                } else if( percent == ProgressionRatioStep.complete ) {
                    next = TrackingEvent.complete;
                }


                if( next != null ) {
                    List< String > list = trackingEvents.getTrackingUrls( next );

                    hitURLs.addAll( list );
                    Log.d( "Hitman", next + " " + list );
                }

            }
        }

        return hitURLs;
    }

    /**
     * Returns the URLs of every unconsumed custom progression whose condition holds at this
     * position, marking each one consumed as it is added. Returns null, not an empty list, when
     * there are no tracking events or no progressions, which the caller checks for.
     */
    private List< String > checkTrackingEventProgress( double position ) {
        if( trackingEvents != null && trackingEvents.getProgressions() != null ) {
            // Percent played: position 9500 of duration 10000 gives 95, which satisfies both the
            // end branch and a "95%" percent offset.
            double progressionRatio = getProgressionRatio( position );
            final List< String > hitURLs = new ArrayList< String >();

            for( int i = 0; i < trackingEvents.getProgressions().size(); i++ ) {
                Progression progression = trackingEvents.getProgressions().get( i );

                if( !isTrackingEventConsumed( progression ) ) {
                    // A start progression fires at the first position above zero, so a check at
                    // exactly 0 ms does not fire it.
                    if( progression.isStart() && progressionRatio > 0 ) {
                        hitURLs.add( progression.getUrl() );
                        setConsumed( progression );

                        Log.d( "Hitman", "Progress start " + progression.getUrl() );


                    } else if( progression.isEnd() && progressionRatio >= 95 ) {
                        // The end progression fires once 95 percent has been played, the same
                        // threshold as the complete step.
                        hitURLs.add( progression.getUrl() );
                        setConsumed( progression );
                        Log.d( "Hitman", "Progress end " + progression.getUrl() );

                    } else if( progression.isTimeOffset() ) {
                        if( !TextUtils.isEmpty( progression.getOffset() ) ) {
                            try {
                                // The offset is parsed with the shared hourMinSec format and the
                                // Date's time is compared, in milliseconds, with position; on a
                                // ParseException the progression stays unconsumed, so the parse is
                                // tried again on every later call.
                                long timeOffsetInMsec = TimeFormat.getInstance().hourMinSec.parse( progression.getOffset() ).getTime();

                                if( position >= timeOffsetInMsec ) {
                                    hitURLs.add( progression.getUrl() );
                                    setConsumed( progression );
                                    Log.d( "Hitman", "Progress fixed " + progression.getOffset() + " " + progression.getUrl() );
                                }
                            } catch( ParseException e ) {
                                e.printStackTrace();
                            }
                        }
                    } else if( progression.isPercentOffset() ) {
                        // A percent offset such as "25%" becomes 25.0 and is compared with the
                        // percent played, so with duration 20000 it fires from position 5000 on.
                        double percent = Double.parseDouble( progression.getOffset().replace( "%", "" ) );

                        if( progressionRatio >= percent ) {
                            Log.d( "Hitman", "Progress percent " + String.valueOf( percent ) + " " + progression.getUrl() );

                            hitURLs.add( progression.getUrl() );
                            setConsumed( progression );
                        }
                    }
                }
            }

            return hitURLs;
        }

        return null;
    }

    /**
     * The share of the video played, in percent: position 5000 with duration 20000 gives 25. A
     * zero duration does not throw but gives Infinity, or NaN at position 0.
     */
    private double getProgressionRatio( final double position ) {
        return position * 100 / ( duration );
    }

    /**
     * Returns the percentages of the declared standard steps in ascending order, from 0 for start
     * to 95 for complete; trackingEvents is dereferenced directly and must not be null.
     */
    public List< Integer > getPercentageTrackingEvents( final TrackingEvents trackingEvents ) {
        final List< Integer > percentList = new ArrayList< Integer >();

        if( trackingEvents.hasStart() ) {
            percentList.add( ProgressionRatioStep.start );
        }
        if( trackingEvents.hasFirstQuartile() ) {
            percentList.add( ProgressionRatioStep.firstQuartile );
        }
        if( trackingEvents.hasMidpoint() ) {
            percentList.add( ProgressionRatioStep.midPoint );
        }
        if( trackingEvents.hasThirdQuartile() ) {
            percentList.add( ProgressionRatioStep.thirdQuartile );
        }
        if( trackingEvents.hasComplete() ) {
            percentList.add( ProgressionRatioStep.complete );
        }

        return percentList;
    }

    /**
     * Call checkTrackingEvent and checkTrackingEventProgress to get progression hit urls
     *
     * @param timeMillis - Video position in milliseconds
     * @return List<String> - Progression hit urls for the current position
     */
    public List< String > getProgressionHitURLWhen( final int timeMillis ) {
        final List< String > hitURLs = new ArrayList< String >();

        // A negative position returns an empty list without consulting either source; otherwise
        // standard-step URLs come first, then custom progression URLs.
        if( timeMillis >= 0 ) {
            List< String > list = checkTrackingEvent( timeMillis );
            if( list != null ) {
                hitURLs.addAll( list );
            }

            List< String > progressList = checkTrackingEventProgress( timeMillis );
            if( progressList != null ) {
                hitURLs.addAll( progressList );
            }
        }

        return hitURLs;
    }

    /**
     * Check is the tracking event hit has consumed
     *
     * @param progress - TrackingEvent or Progression to check if its hit has already been sent
     * @return boolean - True if the tracking event (or its corresponding progression) already sent
     */
    public boolean isTrackingEventConsumed( final Object progress ) {
        // A key never passed to setConsumed has no entry and reads as false; keys are matched by
        // their own equals and hashCode.
        if( trackingEventDone.get( progress ) != null ) {
            return trackingEventDone.get( progress );
        }

        return false;
    }

    /**
     * Set the tracking event hit has consumed
     *
     * @param trackingEventHit - TrackingEvent or Progression whose hit has been sent
     */
    public void setConsumed( final Object trackingEventHit ) {
        trackingEventDone.put( trackingEventHit, true );
    }

    /**
     * Percent thresholds of the standard steps; complete is 95, not 100, matching the end
     * progression.
     */
    public static interface ProgressionRatioStep {
        int start = 0;
        int firstQuartile = 25;
        int midPoint = 50;
        int thirdQuartile = 75;
        int complete = 95;
    }
}

/*
 * Declares the player measurement tag, which adds playback controls and state to PlaybackData,
 * together with the nested types it works with. PlaybackState is a small state machine whose
 * canTransitionTo lists the legal next states. StreamType tells whether a stream can be replayed,
 * and the provider interfaces let a player supply a position, offset or state on demand.
 * PlayerManager.createPlayer builds an implementation from a StreamType, a PositionProvider, a
 * MediaInfo and a ConsentStatus.
 */
package player.api;

public interface StreamingTag extends PlaybackData {

    int getPlaybackPosition();

    void setState(PlaybackState state);

    void resume();

    void disable();

    void pause();

    void updateState(PlaybackState state, int position);

    void reset();

    void setPositionListener(PositionProvider positionProvider);

    void release();

    String getSessionId();

    void setVolume(int volume);

    void seekTo(int position);

    String getMediaName();

    String getContentUrl();

    PositionProvider getPositionTracker();


    String getLicenseKey();

    String getCaption();

    String getManifestUrl();

    String getAdTagUrl();

    String getAdTag();

    String getContentId();

    int getLength();

    /**
     * Members the measurement builders call beyond the playback state. A tag that measures them
     * overrides these; by default the stream length, net measurement, stream variables (1 to 11)
     * and activity pause/resume are not measured.
     */
    default void setMediaLength(int length) {
    }

    default void setNetMeasurement(String measurement) {
    }

    default void setVariable(int position, String value) {
    }

    default void onActivityPause() {
    }

    default void onActivityResume() {
    }

    /** The measured stream's URL. */
    default String getStreamUrl() {
        // Tags that do not override this report the same URL from getStreamUrl and getContentUrl.
        return getContentUrl();
    }

    /**
     * Only REPLAY answers true from isReplayable; both live kinds answer false, time shifting
     * included.
     */
    enum StreamType {
        /**
         * Streaming replay
         */
        REPLAY {
            @Override
            public boolean isReplayable() {
                return true;
            }
        },
        /**
         * Streaming live with time shifting
         */
        LIVE_TIME_SHIFTING {
            @Override
            public boolean isReplayable() {
                return false;
            }
        },
        /**
         * Streaming live without time shifting
         */
        LIVE {
            @Override
            public boolean isReplayable() {
                return false;
            }
        };

        public abstract boolean isReplayable();
    }

    /**
     * State machine of player
     */
    enum PlaybackState {
        /**
         * Codes are PLAY 5, PAUSE 7 and STOP 12. No state accepts itself as its next state, so
         * PLAY.canTransitionTo(PLAY) is false.
         */
        PLAY(5) {
            @Override
            public boolean canTransitionTo(PlaybackState nextState) {
                return PAUSE == nextState || STOP == nextState;
            }
        },
        PAUSE(7) {
            @Override
            public boolean canTransitionTo(PlaybackState nextState) {
                return PLAY == nextState || STOP == nextState;
            }
        },
        /**
         * STOP may only move to PLAY, so STOP to PAUSE is refused; it is the only state that
         * reports true from isStopped and isCompleted.
         */
        STOP(12) {
            @Override
            public boolean canTransitionTo(PlaybackState nextState) {
                return PLAY == nextState;
            }

            @Override
            public boolean isStopped() {
                return true;
            }

            @Override
            public boolean isCompleted() {
                return true;
            }
        };

        /**
         * Set only by the constructor, and the three codes are distinct, so fromCode finds at most
         * one match.
         */
        private int code;

        private PlaybackState(int code) {
            this.code = code;
        }

        /**
         * Returns the state with the given code, or null if there is none.
         */
        public static PlaybackState fromCode(int code) {

            // Linear scan over values(): fromCode(7) gives PAUSE, while fromCode(6) gives null,
            // which callers must check before use.
            for (PlaybackState state : values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }

            return null;
        }

        public int getCode() {
            return code;
        }

        /**
         * Every implementation compares with ==, so a null nextState is never allowed.
         */
        public abstract boolean canTransitionTo(PlaybackState nextState);

        public boolean isStopped() {
            return false;
        }

        public boolean isCompleted() {
            return false;
        }
    }

    enum ViewMode {
        /**
         * Full version of view
         */
        FULL,
        /**
         * Compact version of view
         */
        COMPACT;
    }

    /**
     * The value PlaybackData.getConsentStatus returns and that createPlayer takes.
     */
    enum ConsentStatus {
        OPTIN,
        OPTOUT,
        EXEMPTED;
    }

    /**
     * This and the two interfaces below each have a single method, so each can be given as a
     * lambda. A PositionProvider is passed to createPlayer or setPositionListener and returned by
     * getPositionTracker.
     */
    interface PositionProvider {
        int getPosition();
    }

    interface OffsetProvider {
        int getOffset();
    }

    interface StateProvider {
        PlaybackState getState();
    }

    /**
     * Nothing in this class assigns its fields, so new MediaInfo() returns null from every getter
     * and false from isLive().
     */
    class MediaInfo {

        private String contentType;
        private String url;
        private String id;
        private String adTag;
        private String licenseUrl;
        private String drmToken;
        private String title;
        private String description;
        private String category;
        private String thumbnail;
        private boolean live;
        private String subtitle;

        public String getLicenseUrl() {
            return licenseUrl;
        }

        public String getDrmToken() {
            return drmToken;
        }

        public MediaInfo() {

        }

        public String getId() {
            return id;
        }

        public String getAdTag() {
            return adTag;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getDescription() {
            return description;
        }

        public String getCategory() {
            return category;
        }

        public String getContentType() {
            return contentType;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isLive() {
            return live;
        }
    }
}

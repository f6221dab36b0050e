/*
 * Holds one serial's tracking settings and decides whether tracking may run: canTrack passes the
 * consent flag, which starts false and is set only by grantConsent, to the consent level's allows
 * rule. The base URL falls back to a built-in address when none is set.
 */
package app.tracking;

public class TrackingConfig {

    public enum ConsentLevel {
        FULL {
            @Override
            protected boolean allows(boolean consentGiven) {
                return true;
            }
        },
        RESTRICTED {
            @Override
            protected boolean allows(boolean consentGiven) {
                return consentGiven;
            }
        },
        DENIED {
            @Override
            protected boolean allows(boolean consentGiven) {
                return false;
            }
        };

        /**
         * FULL allows tracking whatever the consent flag is, RESTRICTED only after grantConsent,
         * and DENIED never.
         */
        protected abstract boolean allows(boolean consentGiven);
    }

    public String serial;
    public ConsentLevel consent;
    public String endpoint;
    public boolean enabled;

    private String baseUrl;
    private boolean consentGiven;

    private TrackingConfig(final String serial, final ConsentLevel consent, final String endpoint, final boolean enabled) {
        this.serial = serial;
        this.consent = consent;
        this.endpoint = endpoint;
        this.enabled = enabled;
        this.consentGiven = false;
    }

    public TrackingConfig(final String serial, final ConsentLevel consent, final String endpoint) {
        // This public constructor leaves enabled false; createDefault is the only path shown that
        // sets it to true.
        this(serial, consent, endpoint, false);
    }

    public static TrackingConfig createDefault(final String serial) {
        return new TrackingConfig(serial, ConsentLevel.FULL, "https://prof.estat.com/m/web/", true);
    }

    public boolean canTrack() {
        return consent.allows(consentGiven);
    }

    public void grantConsent() {
        this.consentGiven = true;
    }

    public void setBaseUrl(final String baseUrl) {
        // Adds a trailing slash when one is missing, so "a/b" becomes "a/b/"; null is stored as
        // null.
        if(baseUrl != null && !baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl + "/";
        }else{
            this.baseUrl = baseUrl;
        }
    }
    public String getBaseUrl() {
        // A base URL that was never set, or was set to null, falls back to the built-in address.
        if(this.baseUrl == null || this.baseUrl.isEmpty()) {
            return "https://mesure.streaming.estat.com/m/web/";
        }else{
            return this.baseUrl;
        }
    }

}

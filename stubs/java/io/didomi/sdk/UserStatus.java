// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk;

import java.util.Set;

/** The user's choice, as sets of enabled and disabled ids. */
public class UserStatus {
    private final Purposes purposes;
    private final Vendors vendors;

    UserStatus(Set<String> enabledPurposes, Set<String> disabledPurposes, Set<String> enabledVendors, Set<String> disabledVendors) {
        purposes = new Purposes(new Ids(enabledPurposes, disabledPurposes));
        vendors = new Vendors(new Ids(enabledVendors, disabledVendors));
    }

    public Purposes getPurposes() { return purposes; }
    public Vendors getVendors() { return vendors; }

    public static class Ids {
        private final Set<String> enabled;
        private final Set<String> disabled;

        Ids(Set<String> enabled, Set<String> disabled) {
            this.enabled = enabled;
            this.disabled = disabled;
        }

        public Set<String> getEnabled() { return enabled; }
        public Set<String> getDisabled() { return disabled; }
    }

    public static class Purposes {
        private final Ids consent;
        Purposes(Ids consent) { this.consent = consent; }
        public Ids getConsent() { return consent; }
        /**
         * getGlobal gives the same sets as getConsent here. The Didomi SDK also folds
         * legitimate-interest choices into the global sets, and this stub keeps none of those.
         */
        public Ids getGlobal() { return consent; }
    }

    public static class Vendors {
        private final Ids consent;
        Vendors(Ids consent) { this.consent = consent; }
        public Ids getConsent() { return consent; }
        public Ids getGlobal() { return consent; }
    }
}

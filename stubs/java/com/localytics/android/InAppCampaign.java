// Stand-in for the Localytics SDK (not served): an in-app campaign, known by its name.
package com.localytics.android;

public class InAppCampaign {
    private final String name;

    public InAppCampaign(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

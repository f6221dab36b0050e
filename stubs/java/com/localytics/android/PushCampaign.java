// Stand-in for the Localytics SDK (not served): a push campaign.
package com.localytics.android;

public class PushCampaign {
}

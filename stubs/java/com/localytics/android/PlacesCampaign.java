// Stand-in for the Localytics SDK (not served): a geofence (places) push campaign.
package com.localytics.android;

public class PlacesCampaign {
}

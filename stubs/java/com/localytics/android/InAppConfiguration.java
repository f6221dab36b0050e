// Stand-in for the Localytics SDK (not served): display settings of an in-app message.
package com.localytics.android;

public class InAppConfiguration {
}

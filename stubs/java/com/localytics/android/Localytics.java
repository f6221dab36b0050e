// Stand-in for the Localytics SDK (not served): keeps the session state, profile, custom
// dimensions and tagged events in memory; nothing is uploaded.
package com.localytics.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static boolean sessionOpen;
    private static final Map<String, Object> profile = new HashMap<>();
    private static final Map<Integer, String> customDimensions = new HashMap<>();
    private static final List<String> taggedEvents = new ArrayList<>();
    private static final List<String> taggedScreens = new ArrayList<>();
    private static final List<String> inAppImpressions = new ArrayList<>();

    private Localytics() {
    }

    public static synchronized void openSession() {
        sessionOpen = true;
    }

    public static synchronized void closeSession() {
        sessionOpen = false;
    }

    public static synchronized boolean isSessionOpen() {
        return sessionOpen;
    }

    /**
     * Empty here, while the SDK uploads its queued data to Localytics.
     */
    public static void upload() {
    }

    /**
     * Only the name is kept; the SDK also records the attributes and customer value increase.
     */
    public static synchronized void tagEvent(String name, Map<String, String> attributes, long customerValueIncrease) {
        taggedEvents.add(name);
    }

    public static synchronized void tagScreen(String screenName) {
        taggedScreens.add(screenName);
    }

    public static synchronized void tagInAppImpression(InAppCampaign campaign, ImpressionType impressionType) {
        inAppImpressions.add(campaign.getName() + ":" + impressionType);
    }

    public static synchronized List<String> getTaggedEvents() {
        return new ArrayList<>(taggedEvents);
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static synchronized String getCustomDimension(int dimension) {
        return customDimensions.get(dimension);
    }

    private static synchronized void putProfile(String key, Object value) {
        profile.put(key, value);
    }

    public static void setProfileAttribute(String key, String value) {
        putProfile(key, value);
    }

    public static void setProfileAttribute(String key, String[] value) {
        putProfile(key, value);
    }

    public static void setProfileAttribute(String key, long value) {
        putProfile(key, value);
    }

    public static void setProfileAttribute(String key, long[] value) {
        putProfile(key, value);
    }

    public static void setProfileAttribute(String key, Date value) {
        putProfile(key, value);
    }

    public static void setProfileAttribute(String key, Date[] value) {
        putProfile(key, value);
    }

    public static synchronized void deleteProfileAttribute(String key) {
        profile.remove(key);
    }

    public static void setCustomerId(String id) {
        putProfile("customer_id", id);
    }

    public static void setCustomerEmail(String email) {
        putProfile("email", email);
    }

    public static void setCustomerFirstName(String firstName) {
        putProfile("first_name", firstName);
    }

    public static void setCustomerLastName(String lastName) {
        putProfile("last_name", lastName);
    }

    public static void setCustomerFullName(String fullName) {
        putProfile("full_name", fullName);
    }

    public enum ImpressionType {
        CLICK, DISMISS
    }
}

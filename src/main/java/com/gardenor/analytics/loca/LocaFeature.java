package com.gardenor.analytics.loca;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagConfig;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.LocaLogging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An interface allowing codes to do some [LOCALYTICS] operations and some more.
 *
 */
public class LocaFeature {
    // <editor-fold desc="Event tag builder">

    /**
     * Provide the ability to chain building of tags.<br>
     * Ex: tagManager.event("my-event").attribute("myAttr", "myValue").tag();
     *
     * @param tagName name of the tag
     * @return an event tag builder
     */
    public LocaEventTag.LocaEventTagBuilder event(String tagName) {
        // Nothing is sent to Localytics until tag() is called on the returned builder.
        return new LocaEventTag.LocaEventTagBuilder(tagName);
    }
    // </editor-fold>

    // <editor-fold desc="Custom dim builder">

    /**
     * Provide the ability to chain building of custom dims.<br>
     * Ex: tagManager.customDims().customDim(1, "MyDim").send();
     *
     * @return a custom dim builder
     */
    public LocaCustomDimBuilder customDims() {
        // Each call returns a fresh, empty builder, and nothing is sent until its send() is
        // called.
        return new LocaCustomDimBuilder();
    }
    // </editor-fold>

    // <editor-fold desc="Profile attribute builder">

    /**
     * Provide the ability to chain building of profile attributes.<br>
     * Ex: tagManager.profileAttributes().attribute("MyAttr", 45).send();
     *
     * @return a profile attribute builder
     */
    public LocaProfileAttributeBuilder profileAttributes() {
        return new LocaProfileAttributeBuilder();
    }
    // </editor-fold>

    // <editor-fold desc="Profile attribute pass through'...'s, use chainable methods only...">

    /**
     * Delete a profile attribute from a user.
     *
     * @param key the key to add attribute to
     * @see LocaFeature#profileAttributes() use the builder instead
     * @deprecated Use {@link LocaProfileAttributeBuilder#delete(String)}
     */
    @Deprecated
    public void deleteProfileAttribute(final String key) {
        // Routed through the builder so the deletion follows the same send path as builder-made
        // deletions.
        profileAttributes().delete(key).send();
    }

    /**
     * Sets a profile attribute for a user.
     *
     * @param key         Name of the attribute
     * @param value Value of the attribute
     */
    public void setProfileAttribute(final String key, final long value) {
        // A direct pass-through to Localytics, so unlike the builder path it never writes debug
        // logging.
        Localytics.setProfileAttribute(key, value);
    }

    /**
     * Sets a profile attribute for a user.
     *
     * @param key         Name of the attribute
     * @param value Value of the attribute
     * @see LocaFeature#profileAttributes() use the builder instead
     * @deprecated use {@link LocaProfileAttributeBuilder#attribute(String, long[])}
     */
    @Deprecated
    public void setProfileAttribute(final String key, final long[] value) {
        // Goes through the builder, so the value is stored and sent at once by send().
        profileAttributes().attribute(key, value).send();
    }

    /**
     * Sets a profile attribute for a user.
     *
     * @param key         Name of the attribute
     * @param value Value of the attribute
     */
    public void setProfileAttribute(final String key, final java.util.Date value) {
        Localytics.setProfileAttribute(key, value);
    }

    /**
     * Sets a profile attribute for a user.
     *
     * @param key         Name of the attribute
     * @param value Value of the attribute
     */
    public void setProfileAttribute(final String key, final java.util.Date[] value) {
        Localytics.setProfileAttribute(key, value);
    }

    /**
     * Sets a profile attribute for a user.
     *
     * @param key   The name of the attribute.
     * @param value The value of the attribute; only Long, long[], Date, Date[], String and String[] are sent.
     * @deprecated use {@link LocaProfileAttributeBuilder#attributes(Map)}
     */
    @Deprecated
    public void setProfileAttribute(final String key, final Object value) {
        // The single entry passes through the builder's type filter, so a value that is not Long,
        // long[], Date, Date[], String or String[] (for example an Integer or null) is silently
        // dropped and nothing is sent.
        profileAttributes().attributes(new HashMap<String, Object>() {{
            put(key, value);
        }}).send();
    }

    /**
     * Sets the user's email address.
     *
     * @param customerEmail The email address of the user
     */
    public void setCustomerEmail(final String customerEmail) {
        Localytics.setCustomerEmail(customerEmail);
    }

    /**
     * Sets the user's first name.
     *
     * @param customerFirstName The first name of the user
     */
    public void setCustomerFirstName(final String customerFirstName) {
        Localytics.setCustomerFirstName(customerFirstName);
    }

    /**
     * Sets the user's full name.
     *
     * @param customerFullName The full name of the user
     */
    public void setCustomerFullName(final String customerFullName) {
        Localytics.setCustomerFullName(customerFullName);
    }

    /**
     * Sets the user's unique customer ID.
     *
     * @param customerId The unique identifier for the user in the application.
     */
    public void setCustomerId(final String customerId) {
        Localytics.setCustomerId(customerId);
    }

    /**
     * Sets the user's last name.
     *
     * @param customerLastName The lastname of the user
     */
    public void setCustomerLastName(final String customerLastName) {
        Localytics.setCustomerLastName(customerLastName);
    }
    // </editor-fold>

    // <editor-fold desc="Session management & screen tagging">

    /**
     * Start of the Localytics session.
     */
    public void openSession() {
        Localytics.openSession();
    }

    /**
     * An explicit call that the given session has ended.
     */
    public void closeSession() {
        Localytics.closeSession();
    }

    /**
     * Tag the current screen name directly to Localytics
     *
     * @param screenName Name of the screen tagged
     * @param forceUpload whether the upload should be forced or not
     */
    public void tagScreen(String screenName, boolean forceUpload) {
        // A session is opened before every screen tag so the screen is always recorded inside a
        // session, even if openSession() was never called.
        Localytics.openSession(); //For session management auto register session opening
        Localytics.tagScreen(screenName);
        if (forceUpload) {
            // Upload is requested right after the tag, so the screen event is pushed without
            // waiting for a scheduled upload.
            Localytics.upload();
        }
        if (TagConfig.DEBUG) {
            LocaLogging.logScreen(screenName);
        }
    }

    /**
     * Tag the current screen name directly to Localytics with upload forced
     *
     * @param screenName Name of the screen tagged
     * @see LocaFeature#tagScreen(String, boolean)
     */
    public void tagScreen(String screenName) {
        // This overload always forces an upload, so every call triggers one.
        tagScreen(screenName, true);
    }
    // </editor-fold>

    // <editor-fold desc="Custom dimension">

    /**
     * Set a custom dimension to use with LOCALYTICS tracking.
     *
     * @param dimension dimension to define
     * @param value     value associated to given dimension
     * @see LocaFeature#customDims()
     * @deprecated Use {@link LocaCustomDimBuilder#customDim(int, Object)}
     */
    @Deprecated
    public void setCustomDimension(int dimension, String value) {
        // The String goes through customDim(int, Object), so a null value is stored and sent as
        // null.
        customDims().customDim(dimension, value).send();
    }
    // </editor-fold>

    // <editor-fold desc="Helper builders">
    public static class LocaProfileAttributeBuilder {
        /**
         * Keyed by attribute name, so setting the same key twice keeps only the last value.
         * HashMap order means attributes are not sent in insertion order.
         */
        private Map<String, Object> mAttributes = new HashMap<>();
        /**
         * A list, so a key added twice is deleted twice on send().
         */
        private List<String> mDeletedAttributes = new ArrayList<>();

        /**
         * Instances are made only through LocaFeature.profileAttributes().
         */
        private LocaProfileAttributeBuilder() {
        }

        /**
         * Add a one type attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, long value) {
            // The long is boxed to Long, which is the type send() checks for.
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add a one type attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, long[] value) {
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add a date attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, Date value) {
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add a date attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, Date[] value) {
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add a string attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, String value) {
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add a string attribute to set on user profile
         * @param key key of the profile attribute
         * @param value value of the profile attribute
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attribute(@NonNull String key, String[] value) {
            mAttributes.put(key, value);
            return this;
        }

        /**
         * Add mixed attributes to set on user profile
         * @param newAttributes map<string,object> of attributes to add handling types: Long, long[], Date, Date[], String, String[]
         * @return chainable object
         */
        public LocaProfileAttributeBuilder attributes(Map<String, Object> newAttributes) {
            for (Map.Entry<String, Object> entry : newAttributes.entrySet()) {
                //Values of unsupported types are skipped
                Object value = entry.getValue();
                // Any other type, including Integer and Double, is skipped, and so is a null value
                // because instanceof is false for null.
                if(value instanceof Long || value instanceof long[]
                        || value instanceof Date || value instanceof Date[]
                        || value instanceof String || value instanceof String[]) {

                    mAttributes.put(entry.getKey(), value);
                }
            }
            return this;
        }

        /**
         * Delete a single attribute key
         * @param key key of attribute to delete
         * @return chainable object
         */
        public LocaProfileAttributeBuilder delete(@NonNull String key) {
            mDeletedAttributes.add(key);
            return this;
        }

        /**
         * Delete multiple key attribute
         * @param keys All keys to delete
         * @return chainable object
         */
        public LocaProfileAttributeBuilder delete(@NonNull List<String> keys) {
            mDeletedAttributes.addAll(keys);
            return this;
        }

        /**
         * Actual send of all set attributes
         */
        public void send() {
            //Add some user profile attributes
            if(!mAttributes.isEmpty()) {
                // The map is not cleared after sending, so calling send() again resends every
                // attribute.
                for (Map.Entry<String, Object> entry : mAttributes.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    //Value can have various types...
                    if(value instanceof Long) {
                        Localytics.setProfileAttribute(key, (Long) value);
                    } else if(value instanceof long[]) {
                        Localytics.setProfileAttribute(key, (long[]) value);
                    } else if(value instanceof Date) {
                        Localytics.setProfileAttribute(key, (Date) value);
                    } else if(value instanceof Date[]) {
                        Localytics.setProfileAttribute(key, (Date[]) value);
                    } else if(value instanceof String) {
                        Localytics.setProfileAttribute(key, (String) value);
                    } else if(value instanceof String[]) {
                        Localytics.setProfileAttribute(key, (String[]) value);
                    }
                }
                // Debug logging covers only attribute sets, and only when at least one was set.
                // Deletions are never logged.
                if(TagConfig.DEBUG) {
                    LocaLogging.logProfileAttributes(mAttributes);
                }
            }
            if(!mDeletedAttributes.isEmpty()) {
                // Deletions are issued after all sets, so a key that is both set and deleted in
                // one builder gets its delete call last.
                for (String deletedAttribute : mDeletedAttributes) {
                    Localytics.deleteProfileAttribute(deletedAttribute);
                }
            }
        }
    }


    public static class LocaCustomDimBuilder {
        /**
         * Keyed by dimension number, so a repeated dimension keeps only the last value. A null
         * value is stored and later sent as null.
         */
        private SparseArray<String> mCustomDims = new SparseArray<>();

        /**
         * Instances are made only through LocaFeature.customDims().
         */
        private LocaCustomDimBuilder() {
        }

        /**
         * Add a custom dimension to be set on sending
         * @param dimension number of the dimension to set
         * @param value value of the dimension, may be null
         * @return chainable object
         */
        public LocaCustomDimBuilder customDim(int dimension, @Nullable Object value) {
            // Non-null values are stored as their toString(), so 42 becomes "42".
            mCustomDims.put(dimension, value == null ? null : value.toString());
            return this;
        }

        /**
         * Add a map of custom dims
         * @param newDims sparseArray where Key are number of the dimension, and values the dim (may be null)
         * @return chainable object
         */
        public LocaCustomDimBuilder customDims(@NonNull SparseArray<?> newDims) {
            for (int i=0; i<newDims.size(); ++i) {
                Object value = newDims.valueAt(i);
                // Entries overwrite any dimension already set with the same number.
                mCustomDims.put(newDims.keyAt(i), value == null ? null : value.toString());
            }
            return this;
        }

        /**
         * Actually send custom dims to LOCA, must be called
         */
        public void send() {
            if(mCustomDims.size() > 0) {
                // SparseArray iterates in ascending key order, so dimensions are sent lowest
                // number first.
                for (int i=0; i<mCustomDims.size(); ++i) {
                    // A null value is passed through to Localytics as null.
                    Localytics.setCustomDimension(mCustomDims.keyAt(i), mCustomDims.valueAt(i));
                }
                if(TagConfig.DEBUG) {
                    LocaLogging.logCustomDimensions(mCustomDims);
                }
            }
        }
    }
    // </editor-fold>

}

/*
 * Holds the app configuration parsed from JSON by Gson and exposes it through static lookup tables
 * keyed by id. loadCached reads the JSON from the asset cache, or from the bundled raw resource
 * when the cache is empty, and parses it into a Config. It then hands the result to loadInMemory,
 * which builds each SparseArray and swaps it into a static field. The static getters only read
 * those fields, so before any load they return null, an empty list or the id as text, depending on
 * the getter. Instances can also be passed through a Parcel, with fields written and read in one
 * fixed order.
 */
package com.quabezo.models.api.config;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.base.Function;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.level.Level;
import com.quabezo.models.api.level.Permission;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.util.io.IOUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.ArraysKt;

import app.data2.AssetCache;

import org.greenrobot.eventbus.EventBus;

public class Config implements Parcelable {

    private static final String FIELD_CATEGORIES = "categories";
    private static final String FIELD_CUSTOM = "customizations";
    private static final String FIELD_TAGS = "tags";
    private static final String FIELD_BADGES = "badges";
    public static final String FIELD_ASSETS = "assets";
    public static final String FIELD_STORES = "stores";
    public static final String FIELD_SMILEYS = "smileys";

    private static final String TAG = "Config";

    /**
     * Instance fields are filled by Gson from the JSON keys named in the constants above;
     * loadInMemory copies them into the static tables.
     */
    @SerializedName(FIELD_CATEGORIES)
    private List<Category> mCategories;

    @SerializedName(FIELD_CUSTOM)
    private Custom mCustom;

    @SerializedName(FIELD_TAGS)
    private Tag mTag;

    @SerializedName(FIELD_BADGES)
    private List<Badge> mBadges;

    @SerializedName(FIELD_ASSETS)
    private Assets mAssets;

    @SerializedName(FIELD_STORES)
    private List<Store> mStores;

    @SerializedName(FIELD_SMILEYS)
    private List<Smiley> mSmileys;

    @SerializedName("levels")
    protected List<Level> mLevels;

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Static lookup tables rebuilt by loadInMemory and shared by every static getter; each stays
     * null until its section of a config has been loaded.
     */
    private static transient SparseArray<Category> sCategories;
    private static transient SparseArray<String> sCategorieTypes;
    private static transient SparseArray<Machine> sMachines;
    private static transient SparseArray<Chronicle> sChronicles;
    private static transient SparseArray<Genre> sGenres;
    private static transient SparseArray<Mode> sModes;
    private static transient SparseArray<String> sBadges;
    private static transient SparseArray<Theme> sThemes;
    private static transient SparseArray<Event> sEvents;
    private static transient Custom sCustomization;
    private static transient SparseArray<Store> sStores;

    private static transient Assets sAssets;
    private static transient List<Smiley> sSmileys;
    private static transient SparseArray<Level> sLevels;

    /**
     * Guava Function views of the static name getters, so an id can be mapped to a name or a
     * Machine wherever a Function is expected.
     */
    public static final Function<Integer, String> GENRE_CONVERTER = Config::getGenreName;
    public static final Function<Integer, String> EVENT_CONVERTER = Config::getEventName;
    public static final Function<Integer, Machine> MACHINE_CONVERTER = Config::getMachine;
    public static final Function<Integer, String> MACHINE_FULL_NAME_CONVERTER = Config::getMachineName;
    public static final Function<Integer, String> MACHINE_ALIAS_CONVERTER = Config::getMachineAlias;

    public Config() {
    }

    /**
     * Returns a new list on each call, sorted with Machine.ALPHA_ORDERING; null means no machines
     * have been loaded yet.
     */
    public static List<Machine> getAllAlphaOrderedMachines() {
        if (sMachines == null) {
            return null;
        }

        List<Machine> machines = new ArrayList<>(sMachines.size());
        for (int i = 0; i < sMachines.size(); i++) {
            machines.add(sMachines.valueAt(i));
        }
        Collections.sort(machines, Machine.ALPHA_ORDERING);
        return machines;
    }

    public static List<Genre> getAllGenres() {
        if (sGenres == null) {
            return null;
        }

        List<Genre> genres = new ArrayList<>(sGenres.size());
        for (int i = 0; i < sGenres.size(); i++) {
            genres.add(sGenres.valueAt(i));
        }
        Collections.sort(genres, Genre.ALPHA_ORDERING);
        return genres;
    }

    /**
     * Unlike getAllAlphaOrderedMachines, this keeps SparseArray order, which is ascending machine
     * id.
     */
    public static List<Machine> getAllMachines() {
        if (sMachines == null) {
            return null;
        }

        List<Machine> machines = new ArrayList<>(sMachines.size());
        for (int i = 0; i < sMachines.size(); i++) {
            machines.add(sMachines.valueAt(i));
        }
        return machines;
    }

    public static List<Integer> getAllMachinesId() {
        if (sMachines == null) {
            return null;
        }

        List<Integer> ids = new ArrayList<>(sMachines.size());
        for (int i = 0; i < sMachines.size(); i++) {
            ids.add(sMachines.keyAt(i));
        }
        return ids;
    }

    public static List<Mode> getAllModes() {
        if (sModes == null) {
            return null;
        }

        List<Mode> modes = new ArrayList<>(sModes.size());

        for (int i = 0; i < sModes.size(); i++) {
            modes.add(sModes.valueAt(i));
        }
        Collections.sort(modes, Mode.ALPHA_ORDERING);

        return modes;
    }

    /**
     * Returns an empty list rather than null when nothing is loaded. Machines whose id appears in
     * the important_machine_ids resource array are left out, and null entries are skipped.
     */
    public static List<Machine> getAllRetroMachines(Context c) {
        if (sMachines == null) {
            return Collections.emptyList();
        }
        int[] importantMachines = c.getResources().getIntArray(R.array.important_machine_ids);

        List<Machine> retroMachines = new ArrayList<>(sMachines.size());
        for (int i = 0; i < sMachines.size(); i++) {
            Machine machine = sMachines.valueAt(i);
            if (machine != null && !ArraysKt.contains(importantMachines, machine.getId())) {
                retroMachines.add(machine);
            }
        }
        return retroMachines;
    }

    public static List<Smiley> getAllSmileys() {
        return sSmileys;
    }

    /**
     * Delegates to the loaded Assets; null before any load. loadInMemory always sets sAssets, so
     * after a load this always reaches Assets.
     */
    public static String getAssetContent(@Asset.Type String type, String value) {
        return sAssets == null
                ? null
                : sAssets.getAssetContent(type, value);
    }

    public static String getBadgeUrl(int id) {
        return sBadges == null
                ? null
                : sBadges.get(id);
    }

    /**
     * Unknown or not-yet-loaded ids fall back to the id as text, so getCategoryName(7) returns "7"
     * until category 7 exists. The other name getters below follow the same rule, while the URL
     * getters return null instead.
     */
    public static String getCategoryName(int id) {
        return sCategories == null || sCategories.get(id) == null
                ? String.valueOf(id)
                : sCategories.get(id).getName();
    }

    public static List<Type> getCategoryTypes(int id) {
        return sCategories == null || sCategories.get(id) == null
                ? null
                : sCategories.get(id).getTypes();
    }

    public static Chronicle getChronicle(int chronicleId) {
        return sChronicles != null ? sChronicles.get(chronicleId) : null;
    }

    public static SparseArray<Chronicle> getChronicles() {
        return sChronicles;
    }

    /**
     * The ads check runs again at read time, so a loaded customization is replaced by EMPTY_CUSTOM
     * as soon as shouldShowAds returns false. A config loaded while ads were hidden already stored
     * EMPTY_CUSTOM through getCustom.
     */
    public static Custom getCustomization(Context context) {
        return sCustomization != null && PremiumManager.getInstance(context).shouldShowAds()
                ? sCustomization
                : Custom.EMPTY_CUSTOM;
    }

    public static Event getEvent(int id) {
        return sEvents != null ? sEvents.get(id) : null;
    }

    public static String getEventName(int id) {
        return sEvents == null || sEvents.get(id) == null ? Integer.toString(id) : sEvents.get(id).getName();
    }

    public static Genre getGenre(int genreId) {
        return sGenres != null ? sGenres.get(genreId) : null;
    }

    public static String getGenreName(int id) {
        return sGenres == null || sGenres.get(id) == null ? Integer.toString(id) : sGenres.get(id).getName();
    }

    /**
     * Returns an empty list, never null, when levels are not loaded or the level id is unknown.
     */
    public static List<Permission> getLevelPermissions(int level) {
        return sLevels == null || sLevels.get(level) == null
                ? Collections.emptyList()
                : sLevels.get(level).getLevelPermissions();
    }

    public static Machine getMachine(int machineId) {
        return sMachines != null ? sMachines.get(machineId) : null;
    }

    /**
     * Falls back to the id as text for unknown machines, and to the machine name when the alias is
     * null or empty.
     */
    public static String getMachineAlias(int id) {
        if (sMachines == null || sMachines.get(id) == null) {
            return String.valueOf(id);
        } else {
            String alias = sMachines.get(id).getAlias();
            return TextUtils.isEmpty(alias) ? sMachines.get(id).getName() : alias;
        }
    }

    public static String getMachineName(int id) {
        return sMachines == null || sMachines.get(id) == null ? String.valueOf(id) : sMachines.get(id).getName();
    }

    public static String getModeName(int id) {
        return sModes == null || sModes.get(id) == null ? Integer.toString(id) : sModes.get(id).getName();
    }

    public static String getStoreImageUrl(int id) {
        return sStores == null || sStores.get(id) == null ? null : sStores.get(id).imageUrl;
    }

    public static String getStoreName(int id) {
        return sStores == null || sStores.get(id) == null ? Integer.toString(id) : sStores.get(id).name;
    }

    public static String getThemeName(int id) {
        return sThemes == null || sThemes.get(id) == null ? Integer.toString(id) : sThemes.get(id).getName();
    }

    /**
     * Reads the flat type table built from every category's types, not from a single category.
     */
    public static String getTypeName(int id) {
        return sCategorieTypes == null || sCategorieTypes.get(id) == null
                ? String.valueOf(id)
                : sCategorieTypes.get(id);
    }

    /**
     * The has* checks report false both for unknown ids and before any load.
     */
    public static boolean hasCategory(int id) {
        return sCategories != null && sCategories.get(id) != null;
    }

    public static boolean hasMachine(int id) {
        return sMachines != null && sMachines.get(id) != null;
    }

    public static boolean hasStoreName(int id) {
        return sStores != null && sStores.get(id) != null;
    }

    public static boolean hasType(int id) {
        return sCategorieTypes != null && sCategorieTypes.get(id) != null;
    }

    /**
     * Only posts the request event for Config on the default EventBus, with ETag use enabled.
     * Nothing here waits for or applies a result.
     */
    public static void load() {
        EventBus.getDefault()
                .post(new JVActionEvent.Builder(0)
                        .classType(Config.class)
                        .cacheKey(1)
                        .useETag()
                        .build());
    }


    /**
     * Synchronous: reads the cache, parses the JSON and fills the static tables on the calling
     * thread.
     */
    public static void loadCached(Context context) {
        AssetCache cache = AssetCache.getInstance(context);
        String json = cache.get(AssetCache.buildScreenKey(0, 1));

        Config c;

        // An empty or missing cache entry falls back to the config bundled as a raw resource.
        if (TextUtils.isEmpty(json)) {
            json = IOUtil.asString(context.getResources().openRawResource(R.raw.config));
        }

        if (!TextUtils.isEmpty(json)) {
            try {
                c = JVGsonConverter.getGson(context).fromJson(json, Config.class);
            } catch (JsonSyntaxException | IncompatibleClassChangeError e) {
                Log.w(TAG, "Error while trying to deserialize from cache", e);
                c = null;
            }
        } else {
            c = null;
        }

        if (c != null) {
            loadInMemory(context, c);
        }
    }

    /**
     * Synchronized on the class, so two loads cannot interleave. Each section builds a fresh map
     * and assigns it to the static field only when done, so a getter sees either the old table or
     * the complete new one. A section whose source is null leaves its previous table in place.
     */
    public static synchronized void loadInMemory(Context context, Config config) {
        if (config.getCategories() != null) {
            SparseArray<Category> categories = new SparseArray<>(config.getCategories().size());
            SparseArray<String> categorieTypes = new SparseArray<>();
            // Type ids go into one shared table, so a type id that appears under two categories
            // keeps the name from the later category.
            for (Category category : config.getCategories()) {
                categories.put(category.getId(), category);

                // Store types (display names)
                for (Type type : category.getTypes()) {
                    categorieTypes.put(type.getId(), type.getName());
                }
            }
            sCategories = categories;
            sCategorieTypes = categorieTypes;
        }

        // Machines, chronicles, genres, themes, modes and events all come from the Tag object; a
        // null Tag leaves all six tables unchanged.
        if (config.getTag() != null && config.getTag().getMachines() != null) {
            SparseArray<Machine> machines = new SparseArray<>(config.getTag().getMachines().size());
            for (Machine machine : config.getTag().getMachines()) {
                machines.put(machine.getId(), machine);
            }
            sMachines = machines;
        }

        if (config.getTag() != null && config.getTag().getChronicles() != null) {
            SparseArray<Chronicle> chronicles = new SparseArray<>(config.getTag().getChronicles().size());
            for (Chronicle chronicle : config.getTag().getChronicles()) {
                chronicles.put(chronicle.getId(), chronicle);
            }
            sChronicles = chronicles;
        }

        if (config.getTag() != null && config.getTag().getGenres() != null) {
            SparseArray<Genre> genres = new SparseArray<>(config.getTag().getGenres().size());
            for (Genre genre : config.getTag().getGenres()) {
                genres.put(genre.getId(), genre);
            }
            sGenres = genres;
        }

        if (config.getTag() != null && config.getTag().getThemes() != null) {
            SparseArray<Theme> themes = new SparseArray<>(config.getTag().getThemes().size());
            for (Theme theme : config.getTag().getThemes()) {
                // The id is cast to int because SparseArray keys are ints; events below use the
                // same cast.
                themes.put((int) theme.getId(), theme);
            }
            sThemes = themes;
        }

        if (config.getTag() != null && config.getTag().getModes() != null) {
            SparseArray<Mode> modes = new SparseArray<>(config.getTag().getModes().size());
            for (Mode mode : config.getTag().getModes()) {
                modes.put(mode.getId(), mode);
            }
            sModes = modes;
        }

        // getBadges turns a missing field into an empty list, so a config without badges replaces
        // the badge table with an empty one instead of keeping the old one. The same holds for
        // stores and levels.
        if (config.getBadges() != null) {
            SparseArray<String> badges = new SparseArray<>(config.getBadges().size());
            for (Badge badge : config.getBadges()) {
                badges.put(badge.getId(), badge.getImageUrl());
            }
            sBadges = badges;
        }

        if (config.getTag() != null && config.getTag().getEvents() != null) {
            SparseArray<Event> events = new SparseArray<>(config.getTag().getEvents().size());
            for (Event event : config.getTag().getEvents()) {
                events.put((int) event.getId(), event);
            }
            sEvents = events;
        }

        if (config.getStores() != null) {
            SparseArray<Store> stores = new SparseArray<>(config.getStores().size());
            for (Store store : config.getStores()) {
                stores.put(store.id, store);
            }
            sStores = stores;
        }

        // getCustom already applies the ads check, so this stores EMPTY_CUSTOM when ads are hidden
        // at load time.
        sCustomization = config.getCustom(context);

        sAssets = config.getAssets();
        // Missing assets are replaced by an empty Assets, so reloadContents and getAssetContent
        // always have an object to work on.
        if (sAssets == null) {
            sAssets = new Assets();
        }

        sAssets.reloadContents(context);

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Smileys are neither stored nor preloaded on a television UI; on those devices sSmileys
        // keeps its previous value, which may be null.
        if (config.getSmileys() != null
                && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
            sSmileys = config.getSmileys();
            for (Smiley smiley : sSmileys) {
                smiley.preload(context);
            }
        }

        if (config.getLevels() != null) {
            SparseArray<Level> levels = new SparseArray<>(config.getLevels().size());
            for (Level level : config.getLevels()) {
                levels.put(level.getLevelId(), level);
            }
            sLevels = levels;
        }
    }

    public Assets getAssets() {
        return mAssets;
    }

    /**
     * Returns a new empty list when the field is absent, so callers never get null from this
     * getter or from getLevels and getStores.
     */
    public List<Badge> getBadges() {
        return mBadges == null ? new ArrayList<>() : mBadges;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * Returns EMPTY_CUSTOM, never null, when the field is absent or shouldShowAds is false.
     */
    public Custom getCustom(Context context) {
        return mCustom != null && PremiumManager.getInstance(context).shouldShowAds() ? mCustom : Custom.EMPTY_CUSTOM;
    }

    public List<Level> getLevels() {
        return mLevels == null ? new ArrayList<>() : mLevels;
    }

    public List<Smiley> getSmileys() {
        return mSmileys;
    }

    public List<Store> getStores() {
        return mStores == null ? new ArrayList<>() : mStores;
    }

    public Tag getTag() {
        return mTag;
    }

    public void setCategories(List<Category> categories) {
        mCategories = categories;
    }

    public void setCustom(Custom custom) {
        mCustom = custom;
    }

    public void setTag(Tag tag) {
        mTag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the order read by Config(Parcel). Adding a field means adding it
     * at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mCategories);
        parcel.writeParcelable(mCustom, i);
        parcel.writeParcelable(mTag, i);
        parcel.writeTypedList(mBadges);
        parcel.writeParcelable(mAssets, i);
        parcel.writeTypedList(mStores);
        parcel.writeTypedList(mSmileys);
        parcel.writeTypedList(mLevels);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Lists that were written as null come
     * back as null.
     */
    public Config(Parcel in) {
        mCategories = in.createTypedArrayList(Category.CREATOR);
        mCustom = in.readParcelable(Custom.class.getClassLoader());
        mTag = in.readParcelable(Tag.class.getClassLoader());
        mBadges = in.createTypedArrayList(Badge.CREATOR);
        mAssets = in.readParcelable(Asset.class.getClassLoader());
        mStores = in.createTypedArrayList(Store.CREATOR);
        mSmileys = in.createTypedArrayList(Smiley.CREATOR);
        mLevels = in.createTypedArrayList(Level.CREATOR);
    }
}

/*
 * Builds analytics tags for games and sends them through the TagDispatcher. Each tag has a
 * slash-joined path and fields naming the screen, game, platform and user action. A bundled JSON
 * resource is read once, when the singleton is created. It maps each game id either to per-machine
 * platform ids in a table or to an id-only set. isWarnerGame checks those two structures, then a
 * fixed list of publisher ids. Each public track method takes section, route and page name from a
 * WarnerScreen, builds the path with buildPath and starts the tag with createGameTag
 * (createTagBuilder for home) before sending it.
 */
package com.quabezo.api.tagging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.tagging.warner.GameInfo;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.helper.open.GamePathHelper;
import com.gardenor.util.io.IOUtil;

import tracking.Tag;
import tracking.TagDispatcher;

import app.support.IntentUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public class WarnerTagManager {

    private static WarnerTagManager instance;

    /**
     * Compared with Collections.disjoint, which uses equals, against a game's publisher
     * collection, so a game matches only when that collection holds an equal string.
     */
    private static final Collection<String> publisherIds = Arrays.asList(
            "100790",
            "104668",
            "105308",
            "181204"
    );

    // Game ID -> Machine ID -> Specific ID
    private Table<Integer, Integer, Integer> specificIds;
    /**
     * Game ids whose platform id is the game id itself; createGameTag sends the id unchanged for
     * these.
     */
    private Set<Integer> idOnlyIds;

    /**
     * These three fields are fetched once in the constructor and used only by trackShare to turn a
     * share target package into a network name.
     */
    private PackageManager packageManager;
    private Collection<String> smsPackages;
    private Collection<String> mailPackages;

    private TagDispatcher tagger;

    /**
     * Synchronized so the raw resource is parsed at most once; only the first caller's context is
     * used, and later contexts are ignored.
     */
    public static synchronized WarnerTagManager getInstance(final Context context) {
        if (instance == null) {
            instance = new WarnerTagManager(context);
        }
        return instance;
    }

    private WarnerTagManager(final Context context) {
        InputStreamReader reader = null;
        try {
            final InputStream inputStream = context.getResources().openRawResource(R.raw.warner);
            reader = new InputStreamReader(inputStream);
            final Type type = new TypeToken<Set<GameInfo>>() {
            }.getType();
            // Gson builds the whole Set<GameInfo> from the raw JSON resource before any of it is
            // sorted into the two lookups below.
            final Set<GameInfo> gameInfos = new Gson().fromJson(new InputStreamReader(inputStream), type);
            // ImmutableTable.Builder.build rejects two entries with the same (game id, machine)
            // cell, while duplicate id-only ids simply collapse in the ImmutableSet.
            final ImmutableTable.Builder<Integer, Integer, Integer> specificIdsBuilder = new ImmutableTable.Builder<>();
            final ImmutableSet.Builder<Integer> idOnlyIdsBuilder = new ImmutableSet.Builder<>();
            for (final GameInfo gameInfo : gameInfos) {
                // An id-only entry adds nothing to the table, so lookups for it never reach a
                // per-machine value.
                if (gameInfo.isIdOnly()) {
                    idOnlyIdsBuilder.add(gameInfo.getId());
                } else {
                    specificIdsBuilder.put(gameInfo.getId(), gameInfo.getMachine(), gameInfo.getSpecificId());
                }
            }
            specificIds = specificIdsBuilder.build();
            idOnlyIds = idOnlyIdsBuilder.build();
        } finally {
            // Runs even when parsing throws; in that case the constructor fails and the fields set
            // below are never assigned.
            IOUtil.closeQuietly(reader);
        }
        tagger = TagDispatcher.getInstance();
        packageManager = context.getPackageManager();
        smsPackages = IntentUtil.getSmsPackages(context);
        mailPackages = IntentUtil.getMailPackages(context);
    }

    /**
     * Returns null when the bean has no link URL; buildPath then skips the null, so the page name
     * segment drops out of the path.
     */
    private String getPageName(@NonNull final WarnerScreen screen, @NonNull final JVBean bean, @NonNull final Game game) {
        final Uri uri = TextUtils.isEmpty(bean.getLinkUrl()) ? null : Uri.parse(bean.getLinkUrl());
        return uri != null ? screen.getPageName(bean, game.getId(), uri) : null;
    }

    /**
     * Starts a tag from createTagBuilder and adds game_platform_id when one can be found; the
     * caller adds the remaining fields.
     */
    private Tag.Builder createGameTag(@NonNull final Game game, final Integer machine, @NonNull final String path) {
        final int id = game.getId();
        final Tag.Builder builder = createTagBuilder(path);
        String gamePlatformId = null;
        // With no machine, every per-machine id of the game is joined in the table's row order;
        // for example, machines 10→500 and 20→501 give "500,501". An id-only game sends its own
        // id. An unknown game joins an empty list into "", which is not null, so the field is
        // still sent, empty.
        if (machine == null) {
            // Selected machine is omitted: send every platform
            gamePlatformId = TextUtils.join(",", specificIds.containsRow(id) ? specificIds.row(id).values() : (idOnlyIds.contains(id) ? Collections.singletonList(id) : Collections.emptyList()));
        } else {
            // Selected machine is given: send it
            if (specificIds.contains(id, machine)) {
                // An exact (game, machine) cell takes priority over the id-only set and over the
                // link-path fallback.
                gamePlatformId = specificIds.get(id, machine).toString();
            } else if (idOnlyIds.contains(id)) {
                gamePlatformId = Integer.toString(id);
            } else if (!TextUtils.isEmpty(game.getLinkUrl())) {
                // Fall back to the code found in the game's path
                final Integer code = GamePathHelper.findCodeFromClassicPath(Uri.parse(game.getLinkUrl()).getPathSegments());
                // The code parsed from the game's link path is used only if one is found;
                // otherwise game_platform_id is left off the tag.
                if (code != null) {
                    gamePlatformId = code.toString();
                }
            }
        }
        if (gamePlatformId != null) {
            builder.put("game_platform_id", gamePlatformId);
        }
        return builder;
    }

    /**
     * Every tag, for a game or for home, starts from the given path plus these same three fixed
     * fields.
     */
    private Tag.Builder createTagBuilder(@NonNull final String path) {
        final Tag.Builder builder = new Tag.Builder(path);
        builder.put("enoepm", "1");
        builder.put("cookie_type", "thirdparty");
        builder.put("partner", "quabezo");
        return builder;
    }

    /**
     * Flattens its arguments into one slash-separated path and skips nulls; for example,
     * ("thirdparty", "/a/b/", null, 12) gives "thirdparty/a/b/12". An empty string is kept as an
     * empty segment, so ("a", "") gives "a/".
     */
    @NonNull
    private String buildPath(final Object... objects) {
        // Reached only when the varargs array itself is passed as null, not when single arguments
        // are null.
        if (objects == null) {
            return "";
        }
        final ImmutableList.Builder<String> partsBuilder = new ImmutableList.Builder<>();
        for (final Object object : objects) {
            if (object != null) {
                String path = object.toString();
                // Only one leading and one trailing slash are stripped; an inner "a//b" still
                // splits into an empty middle segment.
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                final String[] pathParts = path.split("/");
                if (pathParts.length == 1) {
                    partsBuilder.add(pathParts[0]);
                } else {
                    for (final String part : pathParts) {
                        partsBuilder.add(part);
                    }
                }
            }
        }
        return TextUtils.join("/", partsBuilder.build());
    }

    /**
     * Shorthand for the mode that turns every non-letter, non-digit character into a dash.
     */
    @NonNull
    public static String toSlug(final String str) {
        return toSlug(str, false);
    }

    /**
     * Slug of the text; for example, "Élan Vital!" gives "elan-vital-" with removeSpaces false and
     * "elan-vital!" with removeSpaces true. Null or empty input gives "".
     */
    @NonNull
    public static String toSlug(final String str, boolean removeSpaces) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // NFD splits accented letters into a base letter plus combining marks, and the regex drops
        // the marks. Trimming happens after lowercasing, so outer whitespace never becomes dashes.
        final String source = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "").toLowerCase(Locale.FRENCH).trim();
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // With removeSpaces false, any non-letter-or-digit becomes '-'; with it true, only
            // whitespace does and other punctuation is kept.
            if (!Character.isLetterOrDigit(c) && (!removeSpaces || Character.isWhitespace(c))) {
                result.append('-');
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * An id of 0 counts as no game. Resource membership is checked before publishers, so a listed
     * game matches even when it has no publishers.
     */
    public boolean isWarnerGame(final Game game) {
        if (game == null || game.getId() == 0) {
            return false;
        }

        if (specificIds.containsRow(game.getId()) || idOnlyIds.contains(game.getId())) {
            return true;
        }

        if (game.getPublishers() != null) {
            return !Collections.disjoint(game.getPublishers(), publisherIds);
        }

        return false;
    }

    /**
     * Sends no machine to createGameTag, so every platform id of the game is reported, while
     * originalMachine only sets the gaming_system field and path segment.
     */
    public void trackFavourite(@NonNull final Game game, final int originalMachine) {
        final String id = Integer.toString(game.getId());
        final WarnerScreen screen = WarnerScreen.GAME;
        final String siteSection = screen.getSiteSection();
        final String siteRoute = screen.getSiteRoute(8);
        // The game is passed as both bean and game, so the page name comes from the game's own
        // link URL.
        final String pageName = getPageName(screen, game, game);
        final String gamingSystem;
        // An unknown machine leaves gaming_system empty, which adds an empty final segment to the
        // path.
        if (Config.hasMachine(originalMachine)) {
            gamingSystem = toSlug(Config.getMachineAlias(originalMachine), true);
        } else {
            gamingSystem = "";
        }
        final Tag tag = createGameTag(game, null, buildPath("thirdparty", "quabezo", id, siteSection, siteRoute, pageName, "update-profile", "favourited", gamingSystem))
                .put("site_section", siteSection)
                .put("site_route", siteRoute)
                .put("pagename", pageName)
                .put("game_label", toSlug(game.getTitle()))
                .put("game_id", Integer.toString(game.getId()))
                .put("gaming_system", gamingSystem)
                .put("action_type", "update-profile")
                .put("action_id", "favourited")
                .build();
        tagger.send(tag);
    }

    /**
     * Passes the chosen machine, so a single platform id (or the link-path code) is reported.
     * Store and machine names are slugged, with "" when Config has none.
     */
    public void trackOrderClick(@NonNull final Game game, final int storeId, final int machine) {
        final String id = Integer.toString(game.getId());
        final WarnerScreen screen = WarnerScreen.GAME;
        final String siteSection = screen.getSiteSection();
        final String siteRoute = screen.getSiteRoute(8);
        final String pageName = getPageName(screen, game, game);
        final String retailer;
        final String gamingSystem;
        if (Config.hasStoreName(storeId)) {
            retailer = toSlug(Config.getStoreName(storeId), true);
        } else {
            retailer = "";
        }
        if (Config.hasMachine(machine)) {
            gamingSystem = toSlug(Config.getMachineAlias(machine), true);
        } else {
            gamingSystem = "";
        }
        final String path = buildPath("thirdparty", "quabezo", id, siteSection, siteRoute, pageName, "order", "click-on-retailer", retailer, gamingSystem);
        final Tag tag = createGameTag(game, machine, path)
                .put("site_section", siteSection)
                .put("site_route", siteRoute)
                .put("pagename", pageName)
                .put("game_label", toSlug(game.getTitle()))
                .put("game_id", Integer.toString(game.getId()))
                .put("gaming_system", gamingSystem)
                .put("retailer", retailer)
                .put("action_type", "order")
                .put("action_id", "click-on-retailer")
                .build();
        tagger.send(tag);
    }

    /**
     * Carries only the fixed fields and pagename "home", under the path thirdparty/quabezo/home.
     */
    public void trackHome() {
        final Tag tag = createTagBuilder(buildPath("thirdparty", "quabezo", "home"))
                .put("pagename", "home")
                .build();
        tagger.send(tag);
    }

    /**
     * The site route depends on the bean's type. The path takes the game id as an Integer, which
     * buildPath turns into text.
     */
    public void trackPageView(@NonNull final WarnerScreen screen, @NonNull final JVBean bean,
                              @NonNull final Game game, final Integer machine) {
        final String siteSection = screen.getSiteSection();
        final String siteRoute = screen.getSiteRoute(bean.getType());
        final String pageName = getPageName(screen, bean, game);
        final Tag tag = createGameTag(game, machine, buildPath("thirdparty", "quabezo", game.getId(), siteSection, siteRoute, pageName))
                .put("site_section", siteSection)
                .put("site_route", siteRoute)
                .put("pagename", pageName)
                .put("game_label", toSlug(game.getTitle()))
                .put("game_id", Integer.toString(game.getId()))
                .build();
        tagger.send(tag);
    }

    /**
     * Reports a share; the network is taken from the chosen target's package.
     */
    public void trackShare(@NonNull final WarnerScreen screen, @NonNull final JVBean bean,
                           @NonNull final Game game, final Integer machine, final ComponentName componentName) {
        final String id = Integer.toString(game.getId());
        final String siteSection = screen.getSiteSection();
        final String siteRoute;
        final String pageName;
        final String network;

        siteRoute = screen.getSiteRoute(bean.getType());
        pageName = getPageName(screen, bean, game);
        String networkName = null;
        if (componentName != null) {
            final String packageName = componentName.getPackageName();
            // Checked in order: SMS packages, then mail packages, then the installed app's label;
            // a null componentName leaves the network unresolved.
            if (smsPackages.contains(packageName)) {
                networkName = "sms";
            } else if (mailPackages.contains(packageName)) {
                networkName = "mail";
            } else {
                try {
                    final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    final CharSequence label = packageManager.getApplicationLabel(applicationInfo);
                    if (label != null) {
                        networkName = label.toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that cannot be found is only logged, and the network stays null.
                    Log.w("WarnerTagManager", "Unable to get package", e);
                }
            }
        }
        // toSlug(null) gives "", so an unresolved target still sends a tag whose path ends in
        // "share-on/".
        network = toSlug(networkName, true);
        final String path = buildPath("thirdparty", "quabezo", id, siteSection, siteRoute, pageName, "social", "share-on", network);
        final Tag tag = createGameTag(game, machine, path)
                .put("site_section", siteSection)
                .put("site_route", siteRoute)
                .put("pagename", pageName)
                .put("game_label", toSlug(game.getTitle()))
                .put("game_id", Integer.toString(game.getId()))
                .put("network", network)
                .put("action_type", "social")
                .put("action_id", "share-on")
                .build();
        tagger.send(tag);
    }
}

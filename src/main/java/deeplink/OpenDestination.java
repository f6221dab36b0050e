package deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.helper.open.DefaultOpenPathHelper;
import com.quabezo.ui.helper.open.FolderPagePathHelper;
import com.quabezo.ui.helper.open.ForumPagePathHelper;
import com.quabezo.ui.helper.open.ForumPathHelper;
import com.quabezo.ui.helper.open.GameArticleListPagePathHelper;
import com.quabezo.ui.helper.open.GameListPagePathHelper;
import com.quabezo.ui.helper.open.GamePathHelper;
import com.quabezo.ui.helper.open.GuidesHighTechListPagePathHelper;
import com.quabezo.ui.helper.open.HPTabPathHelper;
import com.quabezo.ui.helper.open.LatestNewsListPagePathHelper;
import com.quabezo.ui.helper.open.NewsHighTechListPagePathHelper;
import com.quabezo.ui.helper.open.NewsPathHelper;
import com.quabezo.ui.helper.open.NotificationSettingsPathHelper;
import com.quabezo.ui.helper.open.OpenPathHelper;
import com.quabezo.ui.helper.open.ProfilePathHelper;
import com.quabezo.ui.helper.open.TestsHighTechListPagePathHelper;
import com.quabezo.ui.helper.open.TipsPathHelper;
import com.quabezo.ui.helper.open.TopicPathHelper;
import com.quabezo.ui.helper.open.VideoPagePathHelper;
import com.quabezo.ui.helper.open.VideoPathHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Defines the destinations that can be opened based on a unique id, both for the "classic" web uri
 * (through its path segments) or for the deeplink uri built by {@link #toUri(int)}
 * <p>
 * It can give the corresponding intent or actually open the destination
 */
public enum OpenDestination {

    /*
     * Destinations defined to open an id
     */
    VIDEO("videos", new VideoPathHelper()),
    VIDEO_PAGE("video_page", new VideoPagePathHelper(-1, R.string.comment_video)),
    VIDEO_PAGE_CAT_TRAILERS("video_page_cat_trailers", new VideoPagePathHelper(14, R.string.trailers)),
    VIDEO_PAGE_CAT_CHRONICLES("video_page_cat_chronicles", new VideoPagePathHelper(19, R.string.chronicles)),
    VIDEO_PAGE_CAT_GAMINGLIVE("video_page_cat_gaminglive", new VideoPagePathHelper(6, R.string.gaming_live)),
    VIDEO_PAGE_CAT_TESTS("video_page_cat_tests", new VideoPagePathHelper(145, R.string.video_tests)),
    VIDEO_PAGE_CAT_GAMEPLAY("video_page_cat_gameplay", new VideoPagePathHelper(20, R.string.gameplay)),
    VIDEO_PAGE_CAT_REPORT("video_page_cat_report", new VideoPagePathHelper(17, R.string.reports)),
    VIDEO_PAGE_CAT_MAKINGOF("video_page_cat_makingof", new VideoPagePathHelper(16, R.string.making_of)),
    VIDEO_PAGE_CAT_TEASERS("video_page_cat_teasers", new VideoPagePathHelper(15, R.string.teasers)),
    VIDEO_PAGE_CAT_REPLAY("video_page_cat_replay", new VideoPagePathHelper(72, R.string.replay)),
    LATESTNEWSGAMING("latestnewsgaming", new LatestNewsListPagePathHelper()),
    GAME_PAGE("game_page", new HPTabPathHelper(R.id.games)),
    GAME_PAGE_TESTS("game_page_tests", new GameArticleListPagePathHelper(12, R.string.tests, R.string.game_list_tests_banner, R.string.game_list_tests_native)),
    GAME_PAGE_PREVIEW("game_page_preview", new GameArticleListPagePathHelper(11, R.string.previews, R.string.game_list_preview_banner, R.string.game_list_preview_banner)),
    GAME_PAGE_TRENDING("game_page_trending", new GameListPagePathHelper(16, R.string.current_games)),
    GAME_PAGE_RELEASE("game_page_release", new GameListPagePathHelper(15, R.string.new_games)),
    GAME_PAGE_MOSTWANTED("game_page_mostwanted", new GameListPagePathHelper(17, R.string.hot_games)),
    GAME_PAGE_SOLUCES("game_page_soluces", TipsPathHelper.INSTANCE),
    GAME("jeux", new GamePathHelper()),
    /**
     * Three-argument form: a DefaultOpenPathHelper with needsCode set to true.
     */
    TEST("test", 51, 56),
    HIGHTECH("hightech", new HPTabPathHelper(R.id.jvtech)),
    LATESTNEWSTECH("latestnewstech", new NewsHighTechListPagePathHelper()),
    TESTSTECH("teststech", new TestsHighTechListPagePathHelper()),
    /**
     * GUIDE below uses the same "guides" path; being declared first, this entry is the one
     * fromPathSegments returns.
     */
    GUIDES("guides", new GuidesHighTechListPagePathHelper()),
    TESTTECH("tests", 51, 76),
    TESTHIGHTECH("testhightech", 51, 76),
    GUIDE("guides", 51, 77),
    GUIDEHIGHTECH("guidehightech", 51, 77),
    PREVIEW("preview", 51, 55),
    LOGBOOK("journal-de-bord", 51, 57),
    NEWS("news", new NewsPathHelper()),
    FOLDER("dossier", 51, 53),
    FOLDERPAGE("dossier", new FolderPagePathHelper()),
    /**
     * Entries with a null path are not returned by fromPathSegments for real segments; they are
     * reached by name through fromName.
     */
    WIKI(null, 51, 104),
    GUIDESHIGHTECH(null, 51, 77),
    WIKIPAGE(null, 51, 74),

    /*
     * Destinations defined to open a predefined page (that don't need an id)
     */
    PROFILE(null, new ProfilePathHelper()),
    FORUM(null, new ForumPathHelper()),
    FORUM_PAGE("forum_page", ForumPagePathHelper.INSTANCE),
    TOPIC(null, new TopicPathHelper()),
    NOTIFPERMISSION(null, NotificationSettingsPathHelper.INSTANCE);

    /**
     * Scheme and host shared by every deeplink that toUri builds.
     */
    private final static Uri ENTRY_POINT_U = Uri.parse("quabezo://open");

    private final String path;
    private final OpenPathHelper helper;
    private final boolean needsCode;

    /**
     * needsCode is read once from the helper, so the enum value and its helper always agree on
     * whether an id is required.
     */
    OpenDestination(String path, @NonNull OpenPathHelper helper) {
        this.path = path;
        this.helper = helper;
        this.needsCode = helper.needsCode();
    }

    OpenDestination(String path, int categoryId, int requestCode, boolean needsCode) {
        this(path, new DefaultOpenPathHelper(categoryId, requestCode, needsCode));
    }

    OpenDestination(String path, int categoryId, int requestCode) {
        this(path, categoryId, requestCode, true);
    }

    /**
     * Gets the {@link OpenDestination} enum that corresponds to the given path segments
     * We expect only one "category" in the segments list : videos, jeux, preview, dossier, tests...
     */
    @Nullable
    public static OpenDestination fromPathSegments(@Nullable List<String> pathSegments) {
        // The high-tech case reads index 1, so fewer than two segments gives null, e.g.
        // ["videos"].
        if (pathSegments == null || pathSegments.size() < 2) {
            return null;
        }
        String category = pathSegments.get(0);
        // Mais comme l'espace high-tech est subdivisé en différents "sites", l'identifiant devient
        // le deuxième segment: /high-tech/guides/...
        if ("high-tech".equals(category)) {
            category = pathSegments.get(1);
        }
        // Declaration order settles shared paths: the first entry whose path equals the category
        // wins.
        for (final OpenDestination destination : OpenDestination.values()) {
            if (TextUtils.equals(destination.path, category)) {
                if (destination == OpenDestination.FOLDER || destination == OpenDestination.FOLDERPAGE) {
                    // "dossier" is split by segment count: exactly three segments give FOLDER, any
                    // other count gives FOLDERPAGE.
                    return pathSegments.size() == 3 ? FOLDER : FOLDERPAGE;
                }
                return destination;
            }
        }
        return null;

    }

    @Nullable
    public static OpenDestination fromName(String name) {
        for (final OpenDestination destination : OpenDestination.values()) {
            // Case-insensitive, so the lower-case names written by toUri resolve back; a null or
            // unknown name gives null.
            if (destination.name().equalsIgnoreCase(name)) {
                return destination;
            }
        }
        return null;
    }

    /**
     * Returns the "deeplink" {@link Intent} that would open the given destination
     *
     * @param context     a {@link Context}
     * @param destination a string representing the {@link OpenDestination} name to open
     * @param id          the id of the destination to open (or <code>null</code> when the destination has no id, like a predefined page)
     * @param params      optional parameters associated with the uri
     * @return the intent that would open the content pointed by the {@link OpenDestination} and the {id}
     */
    @Nullable
    public static Intent getIntent(Context context, @NonNull String destination, @Nullable String id, @Nullable Map<String, String> params) throws NumberFormatException {
        final OpenDestination openDestination = fromName(destination);
        if (openDestination == null) return null;
        // Only non-empty, all-digit ids take the overload with an id; null, empty or other ids
        // call the helper without one.
        if (id != null && !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            if (openDestination.needsCode && !(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id))) {
                // Error!
                return null;
            }
            id = id.trim();
            int idI = -1;
            try {
                // An all-digit string can still overflow int, e.g. "3000000000", which then
                // reaches the helper as -1.
                idI = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                // keeps -1 for an invalid id
            }
            return openDestination.helper.getIntent(context, idI, params);
        } else {
            return openDestination.helper.getIntent(context, params);
        }
    }

    /**
     * Opens the given destination
     *
     * @param destination a string representing the {@link OpenDestination} name to open
     * @param id          the id of the destination to open (or <code>null</code> when the destination has no id, like a predefined page)
     * @param params      optional parameters associated with the uri
     * @param referer     passed to the helper as the referer of the opening
     * @return <code>true</code> if the content was opened, <code>false</code> otherwise
     */
    public static boolean open(Activity activity, @NonNull String destination, @Nullable String id, @Nullable Map<String, String> params, String referer) throws NumberFormatException {
        final OpenDestination openDestination = fromName(destination);
        if (openDestination == null) return false;
        // TextUtils.isDigitsOnly is true for "", so an empty id passes this check and reaches the
        // helper as -1.
        if (openDestination.needsCode && (id == null || !TextUtils.isDigitsOnly(id))) {
            // Error!
            return false;
        }
        // Trimming lets " 12 " parse as 12 for destinations that don't need a code.
        id = !TextUtils.isEmpty(id) ? id.trim() : id;
        int idI = -1;
        try {
            // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
            // all of these become -1.
            idI = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // keeps -1 for a missing or invalid id
        }
        return openDestination.helper.open(activity, idI, params, referer);
    }

	public static JVBean.BeanInfo resolveBeanInfo(@NonNull String destination, @Nullable String id, @Nullable Map<String, String> params) {
		// Same check and parsing as open: a missing or unparsable id reaches the helper as -1.
		final OpenDestination openDestination = fromName(destination);
		if (openDestination == null) return null;
		if (openDestination.needsCode && (id == null || !TextUtils.isDigitsOnly(id))) {
			// Error!
			return null;
		}
		id = id != null && !TextUtils.isEmpty(id) ? id.trim() : id;
		int idI = -1;
		try {
			idI = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			// keeps -1 for a missing or invalid id
		}
		return openDestination.helper.getBeanInfo(idI, params);
	}

    public Uri toUri(int id) {
        return ENTRY_POINT_U.buildUpon().appendPath(name().toLowerCase(Locale.FRENCH))
                .appendQueryParameter("code", Integer.toString(id)).build();
    }

    /**
     * Returns the "classic" {@link Intent} that would open the content pointed by the path segments
     *
     * @return The corresponding intent or <code>null</code>
     */
    @Nullable
    public static Intent getClassicUriIntent(Context context, @NonNull List<String> pathSegments, @Nullable Map<String, String> params) {
        final OpenDestination openDestination = fromPathSegments(pathSegments);
        if (openDestination != null) {
            // The helper receives the full segment list, not only the category.
            return openDestination.helper.getIntentForClassicUri(context, pathSegments, params);
        }
        return null;
    }

    public OpenPathHelper getHelper() {
        return helper;
    }

    public boolean matchesOldId(@NonNull List<String> pathSegments) {
        return helper.isOldId(pathSegments);
    }

}

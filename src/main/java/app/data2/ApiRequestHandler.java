/*
 * Turns action events from the event bus into network requests. For each JVActionEvent, any cached
 * response for its screen is reposted first. The screen code, and for some screens an "artifact"
 * extra, then selects one JVApiService call, which is enqueued with a JVCallback, and a
 * SentRequestEvent is posted. AssetLoadEvents are fetched as plain URLs through the OkHttpClient,
 * with a Firebase Performance wrapper, and the result goes to an AssetCallback. Posting a new
 * JVApiService on the bus replaces the service that later requests use.
 */
package app.data2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.primitives.Ints;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonSyntaxException;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.api.web.JVApiService;
import com.quabezo.models.api.AssetCallback;
import com.quabezo.models.api.JVCallback;
import com.quabezo.models.api.articles.Preview;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.forum.Forum;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.report.Report;
import com.quabezo.models.api.review.AbstractReview;
import com.quabezo.models.api.user.Machines;
import com.quabezo.models.api.user.NewsLetters;
import com.quabezo.models.api.user.Profile;
import com.quabezo.models.api.user.UserLogin;
import com.quabezo.models.api.user.UserRegister;
import com.quabezo.models.api.user.UserValidate;
import com.quabezo.models.events.api.AssetLoadEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SentRequestEvent;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApiRequestHandler {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "f";

    /**
     * Content type for the raw file bodies sent by the avatar and cover uploads (screens 34 and
     * 35).
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Set from getApplicationContext() in the constructor, so a long-lived handler does not keep
     * the caller's Activity alive; used for the cache, the Gson converter and both callback types.
     */
    private final Context appContext;

    /**
     * Used only for asset downloads in loadAsset; API requests go through apiService.
     */
    private final OkHttpClient httpClient;

    /**
     * Not final because updateApiService replaces it; each callApi reads the current value when it
     * builds its call.
     */
    private JVApiService apiService;

    public ApiRequestHandler(Context context, JVApiService apiService, OkHttpClient httpClient) {
        appContext = context.getApplicationContext();
        this.apiService = apiService;
        this.httpClient = httpClient;
    }

    /**
     * Reads the "id" extra with -1 as the default, so a missing id, or an explicit -1, targets the
     * current user. Example: id 42 gives "42", while no id gives "me". The bundle is not
     * null-checked here.
     */
    private String getTargetId(JVActionEvent event){
        int targetId = event.getData().getInt("id", -1);
        return targetId == -1 ? "me" : Integer.toString(targetId);
    }

    /**
     * Returns 0 both when the event has no bundle and when "beanId" is absent, so callers always
     * get a number to pass to the API.
     */
    private int getBeanId(JVActionEvent event) {
        Bundle data = event.getData();
        return data != null ? data.getInt("beanId", 0) : 0;
    }

    private void postCachedResponse(JVActionEvent event){
        // Only screens listed in AssetCache.versionCodes are looked up; other screens skip the
        // cache entirely.
        if (Ints.contains(AssetCache.versionCodes, event.getScreen())) {
            AssetCache cache = AssetCache.getInstance(appContext);
            Object cachedResponse = null;
            // Both the target class and the cache key are needed: the key locates the stored JSON,
            // and the class tells Gson what to build from it.
            if (event.getClassType() != null && event.getCacheKey() != null) {
                String screenKey = AssetCache.buildScreenKey(event.getScreen(), event.getCacheKey());
                String cachedJson = cache.get(screenKey);
                // An empty or missing cache entry leaves cachedResponse null, so nothing is
                // posted.
                if (!TextUtils.isEmpty(cachedJson)) {
                    try {
                        cachedResponse = JVGsonConverter.getGson(appContext).fromJson(cachedJson, event.getClassType());
                    } catch (JsonSyntaxException e) {
                        Log.w(TAG, "Error while trying to deserialize from cache", e);
                        // The unreadable entry is removed so later requests for the same key do
                        // not fail to parse it again.
                        cache.remove(screenKey);
                    }
                }
            }
            if (cachedResponse == null) {
                Log.i(TAG, "No cached version for event : '" + event + "'");
            } else {
                Log.i(TAG, "A cached version of '" + event + "' exists.");
                // Subscribers receive the cached object before the network request is even built,
                // and can receive a second object later from JVCallback.
                EventBus.getDefault().post(cachedResponse);
            }
        }
    }

    /**
     * Handles every JVActionEvent on a background thread. Cached data is reposted first, then an
     * ETag version is read when the event allows it, then the switch picks one service call. The
     * call is enqueued, and a SentRequestEvent is posted in every case that reaches the end. The
     * raw Call type is why unchecked warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void callApi(JVActionEvent event) {
        // Posting cached response, if any
        postCachedResponse(event);

        // Stays null unless the event allows ETags; the list and config calls receive this value
        // as their last argument.
        String version = null;
        // Building version
        if (event.canUseETag()) {
            // The version is stored under the screen key built with cache key 0, separate from the
            // response entries keyed by event.getCacheKey(). Example: screen 1 reads
            // buildScreenKey(1, 0).
            AssetCache cache = AssetCache.getInstance(appContext);
            version = cache.get(AssetCache.buildScreenKey(event.getScreen(), 0));
        }

        Call call = null;
        // One callback, built from the event, is handed to whichever call the switch picks.
        JVCallback callback = new JVCallback(appContext, event);
        Bundle data = event.getData();
        String excludedMachines = event.getExcludedMachines();
        String selectedMachine = event.getSelectedMachine();
        // Null or empty both become "any", so the game, store and report calls always get a
        // machine value. Case 14 "reviews" still checks the raw value.
        if (TextUtils.isEmpty(selectedMachine)) {
            selectedMachine = "any";
        }
        // Each case maps a screen code to one service call. Any code not listed, and any
        // unrecognised artifact, leaves call null.
        switch (event.getScreen()) {
            case 0:
                call = apiService.config(version);
                break;
            case 1:
                call = apiService.getHeadlineList(excludedMachines, event.getPage(), event.getPerPage(), version);
                break;
            case 2:
                // Screens 2 and 4 use the same content list; only screen 4 passes the event
                // filter.
                call = apiService.getContentList(event.getCategories(), event.getTypes(), null, excludedMachines, event.getPage(), event.getPerPage(), version);
                break;
            case 4:
                call = apiService.getContentList(event.getCategories(), event.getTypes(), event.getEvents(), excludedMachines, event.getPage(), event.getPerPage(), version);
                break;
            case 7:
                call = apiService.getVideoList(event.getCategories(), event.getShow(), excludedMachines, event.getTypes(), event.getPage(), event.getPerPage(), version);
                break;
            case 9:
                call = apiService.getVideosSummary(excludedMachines);
                break;
            case 5:
                call = apiService.getVideo(getBeanId(event));
                break;
            case 11:
                // Screens 11 and 12 request article lists filtered by the Preview and Test type
                // ids, converted to strings.
                call = apiService.getArticleList(excludedMachines, event.getPage(), event.getPerPage(), String.valueOf(Preview.TYPE_ID), version);
                break;
            case 12:
                call = apiService.getArticleList(excludedMachines, event.getPage(), event.getPerPage(), String.valueOf(Test.TYPE_ID), version);
                break;
            case 10:
                // With no artifact the article itself is fetched; "wikis" fetches related wikis;
                // any other artifact sends nothing.
                String artifact = data == null ? null : data.getString("artifact");
                if (artifact == null) {
                    call = apiService.getArticle(getBeanId(event));
                } else if ((TextUtils.equals(artifact, "wikis"))) {
                    call = apiService.getRelatedWikis(getBeanId(event), event.getPage(), event.getPerPage());
                }
                break;
            case 3:
                // Same pattern as screen 10: with no artifact the news item is fetched, and "news"
                // fetches related news.
                artifact = data == null ? null : data.getString("artifact");
                if (artifact == null) {
                    call = apiService.getNews(getBeanId(event));
                } else if (artifact.equals("news")) {
                    call = apiService.getRelatedNews(getBeanId(event), event.getPage(), event.getPerPage());
                }
                break;
            case 6:
                call = apiService.getRelatedVideos(getBeanId(event), event.getPage(), event.getPerPage());
                break;
            case 18:
                call = apiService.getGameSummary(excludedMachines);
                break;
            case 16:
                // Screens 16 and 17 share one endpoint and differ only in the list name passed
                // first.
                call = apiService.getGameList("trending", excludedMachines, null, null, null, event.getPage(), event.getPerPage(), version);
                break;
            case 17:
                call = apiService.getGameList("awaited", excludedMachines, null, null, null, event.getPage(), event.getPerPage(), version);
                break;
            case 15:
                // Month and year are passed as strings, and are null when the event has no bundle.
                String month = data == null ? null : data.getString("month");
                String year = data == null ? null : data.getString("year");
                call = apiService.getGameReleaseList(month, year, excludedMachines, event.getPage(), event.getPerPage(), version);
                break;
            case 19:
                call = apiService.getContentList(null, "74", null, null, event.getPage(), event.getPerPage(), version);
                break;
            case 14:
                int beanId = getBeanId(event);
                artifact = data == null ? null : data.getString("artifact");
                // With no artifact the full game is fetched; otherwise the artifact picks the
                // sub-resource. An unknown artifact sends nothing.
                if (artifact == null) {
                    call = apiService.getGame(beanId, selectedMachine);
                } else {
                    switch (artifact) {
                        case "light":
                            call = apiService.getLightGame(beanId, selectedMachine);
                            break;
                        case "details":
                            call = apiService.getGameDetails(beanId, selectedMachine);
                            break;
                        case "reviews":
                            // Tests the raw selected machine, not the defaulted one. Example: null
                            // calls the overload without a machine, while "" becomes "any" and
                            // calls the machine overload with "any".
                            call = event.getSelectedMachine() == null ? apiService.getGameReviews(beanId) : apiService.getGameReviews(beanId, selectedMachine);
                            break;
                        case "singleReview":
                            // The review id comes from the "id" extra, which reads as 0 when
                            // absent.
                            int id = data.getInt("id");
                            call = apiService.getGameReview(beanId, selectedMachine, id);
                            break;
                        case "addReview":
                            // The review body travels as a Parcelable under "review".
                            AbstractReview.Body body = data.getParcelable("review");
                            call = apiService.addReview(beanId, selectedMachine, body);
                            break;
                        case "game_news":
                            call = apiService.getGameNews(beanId, selectedMachine, event.getPage(), event.getPerPage());
                            break;
                        case "userReviews":
                            call = apiService.getGameUserReviews(beanId, selectedMachine, event.getPage(), event.getPerPage());
                            break;
                        case "images":
                            call = apiService.getGameImages(beanId, selectedMachine, event.getPage(), event.getPerPage());
                            break;
                        case "wikis":
                            call = apiService.getGameWikis(beanId, selectedMachine, event.getPage(), event.getPerPage());
                            break;
                        case "videos":
                            call = apiService.getGameVideos(beanId, selectedMachine, event.getPage(), event.getPerPage());
                            break;
                    }
                }
                break;
            case 31:
                // Screen 31 always fetches the current user; screen 32 uses the "id" extra through
                // getTargetId.
                call = apiService.getAccount("me");
                break;
            case 32:
                call = apiService.getAccount(getTargetId(event));
                break;
            case 27:
                // The login, password-reset and validation screens carry their request body as the
                // event's parcelable data, cast to the expected type.
                call = apiService.login((UserLogin) event.getParcelableData());
                break;
            case 29:
                call = apiService.logout();
                break;
            case 30:
                // Registration reads its body and a token from the bundle; both are passed
                // unchanged.
                UserRegister userRegister = data.getParcelable("userRegister");
                String token = data.getString("token");
                call = apiService.register(userRegister, token);
                break;
            case 28:
                call = apiService.reinitPassword((UserLogin) event.getParcelableData());
                break;
            case 33:
                call = apiService.validateAccount((UserValidate) event.getParcelableData());
                break;
            case 34:
                // The event's serializable data must be a File; its bytes are sent as an
                // octet-stream body.
                call = apiService.uploadAvatar(RequestBody.create(OCTET_STREAM, (File) event.getSerializableData()));
                break;
            case 35:
                call = apiService.uploadCover(RequestBody.create(OCTET_STREAM, (File) event.getSerializableData()));
                break;
            case 36:
                String targetId = getTargetId(event);
                // Defaults to "" rather than null so the switch below never gets null; an empty or
                // unknown artifact falls to the profile request.
                artifact = data != null ? data.getString("artifact", "") : "";
                switch (artifact) {
                    case "favoris":
                        call = apiService.getFavoris(targetId);
                        break;
                    case "games":
                        call = apiService.getFavorisGames(targetId, event.getPage(), event.getPerPage());
                        break;
                    case "forums":
                        call = apiService.getFavorisForum(targetId, event.getPage(), event.getPerPage());
                        break;
                    case "topics":
                        call = apiService.getFavorisTopics(targetId, event.getPage(), event.getPerPage());
                        break;
                    case "gameRemove": {
                        // The parcelable list from "gameKeys" is wrapped in Game.Keys; removing
                        // and adding use the same key.
                        ArrayList listId = data.getParcelableArrayList("gameKeys");
                        call = apiService.deleteFavorisGames(targetId, new Game.Keys(listId));
                        break;
                    }
                    case "gamesAll":
                        call = apiService.getAllFavorisGames(targetId);
                        break;
                    case "gameAdd": {
                        ArrayList listId = data.getParcelableArrayList("gameKeys");
                        call = apiService.addFavorisGames(targetId, new Game.Keys(listId));
                        break;
                    }
                    case "forums_remove": {
                        // Forum and topic removals take plain int ids from "ids_key", wrapped in
                        // Forum.Ids and Topic.Ids.
                        int[] listId = data.getIntArray("ids_key");
                        call = apiService.deleteFavorisForum(targetId, new Forum.Ids(listId));
                        break;
                    }
                    case "topics_remove": {
                        int[] listId = data.getIntArray("ids_key");
                        call = apiService.deleteFavorisTopics(targetId, new Topic.Ids(listId));
                        break;
                    }
                    case "description":
                        String description = data.getString("description");
                        call = apiService.saveDescription(new Profile.SaveDesc(description));
                        break;
                    case "machines": {
                        int[] machines = data.getIntArray("machines");
                        // A missing array becomes empty, so an empty machine list is saved instead
                        // of passing null.
                        if (machines == null) {
                            machines = new int[]{};
                        }
                        Machines newMachines = new Machines(machines);
                        call = apiService.saveMachines(newMachines);
                        break;
                    }
                    case "excludedMachines": {
                        int[] machines = data.getIntArray("machines");
                        if (machines == null) {
                            machines = new int[]{};
                        }
                        Machines newMachines = new Machines(machines);
                        call = apiService.saveExcludedMachines(newMachines);
                        break;
                    }
                    default:
                        call = apiService.getProfile(targetId);
                        break;
                }
                break;
            case 37:
                targetId = getTargetId(event);
                // Unrecognised artifacts fall to the default branch and fetch the profile page
                // itself.
                artifact = data == null ? null : data.getString("artifact", "");
                switch (artifact) {
                    case "contents":
                        call = apiService.getPageContents(targetId, event.getPage(), event.getPerPage());
                        break;
                    case "reviews":
                        call = apiService.getPageReviews(targetId, event.getPage(), event.getPerPage());
                        break;
                    default:
                        call = apiService.getProfilePage(targetId);
                        break;
                }
                break;
            case 41:
                // Store lookup uses the defaulted machine, so it gets "any" when none is selected.
                call = apiService.getStores(getBeanId(event), selectedMachine);
                break;
            case 46:
                call = apiService.getComments(String.valueOf(getBeanId(event)), event.getPage(), event.getPerPage());
                break;
            case 49:
                beanId = getBeanId(event);
                // The explicit Integer cast keeps the conditional typed as Integer, so the null
                // branch is not unboxed. commentId stays null when "comment_id" is absent.
                Integer commentId = data.containsKey("comment_id") ? (Integer) data.getInt("comment_id") : null;
                artifact = data == null ? null : data.getString("artifact");
                // With no artifact the comment is read; the artifact otherwise chooses restore,
                // delete or update. Any other value sends nothing.
                if (artifact == null) {
                    call = apiService.getComment(String.valueOf(beanId), String.valueOf(commentId));
                } else {
                    switch (artifact) {
                        case "restoreComment":
                            call = apiService.restoreComment(String.valueOf(beanId), String.valueOf(commentId), "");
                            break;
                        case "deleteComment":
                            call = apiService.deleteComment(String.valueOf(beanId), String.valueOf(commentId));
                            break;
                        case "updateComment":
                            String comment = data.getString(UserComment.Body.COMMENT_CONTENT);
                            UserComment.Body commentBody = new UserComment.Body(comment);
                            call = apiService.updateComment(String.valueOf(beanId), String.valueOf(commentId), commentBody);
                            break;
                    }
                }
                break;
            case 47:
                beanId = getBeanId(event);
                // getInt returns 0 when "comment_id" is absent, so the answers for comment id 0
                // are requested.
                commentId = data.getInt("comment_id");
                call = apiService.getCommentAnswers(String.valueOf(beanId), String.valueOf(commentId));
                break;
            case 42:
                beanId = getBeanId(event);
                String comment = data.getString(UserComment.Body.COMMENT_CONTENT);
                UserComment.Body commentBody = new UserComment.Body(comment);
                commentId = data.containsKey("comment_id") ? (Integer) data.getInt("comment_id") : null;
                // A "comment_id" extra makes this a reply to that comment; without it a top-level
                // comment is posted on the item.
                if (commentId != null) {
                    call = apiService.addReply(String.valueOf(beanId), String.valueOf(commentId), commentBody);
                } else {
                    call = apiService.addComment(String.valueOf(beanId), commentBody);
                }
                break;
            case 43:
                beanId = getBeanId(event);
                commentId = data.getInt("comment_id");
                UserComment.Vote upVote = UserComment.Vote.upVote();
                // Screens 43 and 45 use the same vote endpoint and differ only in the vote body;
                // screen 44 removes the vote.
                call = apiService.addCommentVote(String.valueOf(beanId), String.valueOf(commentId), upVote);
                break;
            case 45:
                beanId = getBeanId(event);
                commentId = data.getInt("comment_id");
                UserComment.Vote downVote = UserComment.Vote.downVote();
                call = apiService.addCommentVote(String.valueOf(beanId), String.valueOf(commentId), downVote);
                break;
            case 44:
                beanId = getBeanId(event);
                commentId = data.getInt("comment_id");
                call = apiService.deleteCommentVote(String.valueOf(beanId), String.valueOf(commentId));
                break;
            case 48:
                beanId = getBeanId(event);
                call = apiService.getTopsComments(String.valueOf(beanId));
                break;
            case 38:
                // The captcha request takes the event's int data directly.
                call = apiService.getCaptcha(event.getIntData());
                break;
            case 20:
                // Every search screen, 20 to 26, takes its query from the event's string data; all
                // but the plain search and autocomplete also page.
                String search = event.getStringData();
                call = apiService.search(search);
                break;
            case 21:
                search = event.getStringData();
                call = apiService.searchAutocomplete(search);
                break;
            case 22:
                search = event.getStringData();
                call = apiService.searchGames(search, event.getPage(), event.getPerPage());
                break;
            case 23:
                search = event.getStringData();
                call = apiService.searchNews(search, event.getPage(), event.getPerPage());
                break;
            case 24:
                search = event.getStringData();
                call = apiService.searchArticles(search, event.getPage(), event.getPerPage());
                break;
            case 25:
                search = event.getStringData();
                call = apiService.searchVideos(search, event.getPage(), event.getPerPage());
                break;
            case 26:
                search = event.getStringData();
                call = apiService.searchWikis(search, event.getPage(), event.getPerPage());
                break;
            case 51:
                // Screens 51 and 52 reuse the article list with fixed type strings instead of the
                // Preview and Test ids.
                call = apiService.getArticleList(excludedMachines, event.getPage(), event.getPerPage(), "76", version);
                break;
            case 52:
                call = apiService.getArticleList(excludedMachines, event.getPage(), event.getPerPage(), "77", version);
                break;
            case 50:
                call = apiService.getContentList(null, "59,63, 78", null, null, event.getPage(), event.getPerPage(), version);
                break;
            case 53:
                call = apiService.getTechList(event.getPage(), event.getPerPage(), version);
                break;
            case 120:
                call = apiService.getContentList(null, "54", null, excludedMachines, event.getPage(), event.getPerPage(), version);
                break;
            case 121:
                call = apiService.getContentList(null, "63", null, null, event.getPage(), event.getPerPage(), version);
                break;
            case 8:
                call = apiService.getChroniclesSummary(excludedMachines);
                break;
            case 40:
                beanId = getBeanId(event);
                // For reports the artifact names the target type, and "addReport" decides between
                // filing a report and fetching the current one. A missing bundle gives id 0 and
                // false.
                String typeReport = data == null ? null : data.getString("artifact");
                int userTextId = data == null ? 0 : data.getInt("userTextId");
                boolean actionReport = data != null && data.getBoolean("addReport");
                if (typeReport != null) {
                    switch (typeReport) {
                        case "comment_artifact":
                            if (actionReport) {
                                // The report body travels as a Parcelable under "report"; comment
                                // and review targets also pass the userTextId.
                                Report report = data.getParcelable("report");
                                call = apiService.reportComment(String.valueOf(beanId), String.valueOf(userTextId), report);
                            } else {
                                call = apiService.getCurrentCommentReport(String.valueOf(beanId), String.valueOf(userTextId));
                            }
                            break;
                        case "account_artifact":
                            if (actionReport) {
                                Report report = data.getParcelable("report");
                                call = apiService.reportAccount(String.valueOf(beanId), report);
                            } else {
                                call = apiService.getCurrentAccountReport(String.valueOf(beanId));
                            }
                            break;
                        case "review_artifact":
                            if (actionReport) {
                                Report report = data.getParcelable("report");
                                call = apiService.reportReview(beanId, selectedMachine, userTextId, report);
                            } else {
                                call = apiService.getCurrentReviewReport(beanId, selectedMachine, userTextId);
                            }
                            break;
                    }
                }
                break;
            case 301:
                // Screens 301 and 302 call the same update endpoint for "me" and differ only in
                // the bundle key holding the NewsLetters body.
                NewsLetters newsLetters = data.getParcelable("partners_key");
                call = apiService.updateNewsLettersStatus("me", newsLetters);
                break;
            case 302:
                newsLetters = data.getParcelable("editorial_key");
                call = apiService.updateNewsLettersStatus("me", newsLetters);
                break;
            case 303:
                call = apiService.getNewsLettersStatus("me");
                break;
            case 54:
                call = apiService.sponso(version);
                // falls through: this request is logged as well
            default:
                Log.i(TAG, "Nothing to do with this event : " + event);
                break;
        }
        // Null when no case matched or an artifact was unrecognised; then nothing is sent,
        // although a SentRequestEvent is still posted.
        if (call != null) {
            // The request runs asynchronously; JVCallback receives the outcome later, after this
            // method has returned.
            call.enqueue(callback);
        }
        // Posted right after enqueueing, before any response arrives.
        EventBus.getDefault().post(new SentRequestEvent(event));
    }

    /**
     * Runs on a background thread. Events without an asset or URL are ignored; a malformed URL
     * makes Request.Builder.url throw IllegalArgumentException.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void loadAsset(AssetLoadEvent event) {

        if (event.getAsset() != null && event.getAsset().getUrl() != null) {
            String url = event.getAsset().getUrl();
            Request request = new Request.Builder().url(url).build();
            // The Firebase Performance wrapper records network timing around the enqueued call;
            // AssetCallback gets the response together with the originating event.
            FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new AssetCallback(appContext, event));
        }
    }

    /**
     * Any JVApiService posted on the bus replaces the current service. Calls already enqueued keep
     * the old instance, and later callApi runs use the new one.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void updateApiService(JVApiService s) {
        apiService = s;
    }
}

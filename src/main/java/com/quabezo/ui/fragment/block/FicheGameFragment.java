/*
 * Builds a game detail screen out of stacked content blocks and drives an embedded video player
 * inside it. setupBlocks adds the header, reviews, description, videos, news, images, wiki and
 * forum blocks, and setSelectedMachine passes the chosen machine to each block as a filter.
 * loadVideo picks the game's own video or the first one in its list. setActive, initPlayer and
 * startEmbeddedPlayer then attach the activity-wide player fragment to a container in the header
 * block or the videos block, and a scroll listener moves the player into the player bar when that
 * container leaves the screen. Player callbacks feed ad and content tagging plus streaming
 * metrics, and the preRollActive, playStarted, preRollStarted and videoPaused flags keep start
 * events from repeating. Favourites, calendar entries, reviews, galleries and sharing are reached
 * through the options menu and through event-bus subscribers that first check the event's id
 * against the game shown.
 */
package com.quabezo.ui.fragment.block;

import blocks.Block;
import events.UserChangedEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import app.block.BaseBlock;
import app.block.DescriptionBlock;
import app.block.ForumTopicsBlock;
import app.block.GameHeaderBlock;
import app.block.GameNewsBlock;
import app.block.ImagesBlock;
import app.block.LoaderBlock;
import app.block.RelatedWikisBlock;
import app.block.ReviewsBlock;
import app.block.TitleBlock;
import app.block.VideosBlock;
import app.data.IntHolder;
import app.data.IntPair2;
import app.data.IntTriple;
import app.data.IntValue;
import app.support.FrenchDateUtils;
import app.support.PlayerMetrics;
import app.support.VideoAdHelper;
import app.util.ViewUtils;

import session.SessionManager;

import com.google.common.collect.Collections2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.api.utils.Favorites;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.Image;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.AddReviewActivity;
import com.quabezo.ui.activity.BasePlayerActivity;
import com.quabezo.ui.activity.ForumActivity;
import com.quabezo.ui.activity.GenericMoreActivity;
import com.quabezo.ui.activity.ReviewsActivity;
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.HomeRouter;
import com.quabezo.ui.fragment.dialog.SelectMachineForFavoritesFragment;
import com.quabezo.ui.fragment.modal.GameDetailsModalFragment;
import com.quabezo.ui.fragment.modal.GameMachineListFragment;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.fragment.usercontent.reviews.GenericReviewsFragment;
import com.quabezo.ui.fragment.usercontent.reviews.JVCReviewsListFragment;
import com.quabezo.ui.fragment.usercontent.reviews.MachineSpecificReviewsFragment;
import com.quabezo.ui.fragment.usercontent.reviews.UserReviewsListFragment;
import com.quabezo.ui.fragment.usercontent.reviews.UsersReviewsFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.player.PlayerEventsListener;
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.gardenor.core.player.model.PlayerConfig;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.model.Video;
import com.gardenor.core.player.view.PlayerBarView;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.primitives.PrimitiveUtil;

import kotlin.Unit;

import deeplink.ItemFactory;
import deeplink.Navigator;
import deeplink.OpenDestination;

import org.greenrobot.eventbus.Subscribe;

import io.realm.RealmModel;

import player.api.StreamingTag;

import arrays.StringArrays;

import tracing.GameTabs;
import tracing.TraceUtil;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

public class FicheGameFragment extends FicheBlockFragment<Game> implements PlayerEventsListener {

    /**
     * Request code passed to startActivityForResult when openReviews launches the reviews screen.
     * It is static, so one value is taken from Navigator.nextUniqueId per class load and shared by
     * every instance.
     */
    private static final int reviewsRequestCode = Navigator.nextUniqueId();
    /**
     * Mode this fragment last asked the player for: "player_bar", "embed", or empty once the
     * return to embed has been seen. updatePlayerBarState compares it with the player's current
     * mode so it does not issue the same switch twice.
     */
    private String lastPlayerMode = "";
    /**
     * Set by the first scroll callback that finds the container hidden. The switch to the bar only
     * happens on the next such callback, so a single off-screen callback does not move the player.
     */
    private boolean switchPending = false;
    /**
     * True once loadVideo finds the game's own video. initPlayer then uses the header block's
     * container instead of the videos block's, and setActive starts playback directly.
     */
    public boolean hasBeanVideo = false;
    /**
     * View the embedded player is drawn into, chosen in initPlayer. It is null until then, and
     * stays null when neither block offers a container.
     */
    PlayerContainerView playerContainer = null;
    /**
     * Id of the machine the page is filtered by, kept as a string; null means no filter. It is
     * saved in onSaveInstanceState and parsed with Integer.parseInt wherever an int is needed.
     */
    private String selectedMachine;
    /**
     * Login state last seen, so onUserChanged refreshes only when the state actually flips.
     */
    private boolean loggedIn;
    /**
     * Machines the user may choose from. onCreate fills it from the bean argument, and
     * onReadProgress refreshes it from the bean while no machine is selected.
     */
    private List<Integer> possibleMachines;
    private ReviewsBlock reviewsAdapter;
    /**
     * Streaming metrics session for the current video. It is created in startEmbeddedPlayer or
     * onVideoPlay and passed to every PlayerMetrics pause, play and stop call.
     */
    private StreamingTag playbackSession;
    private GameHeaderBlock mediaBlock;
    private PlayerBarView playerBar;
    /**
     * Listener registered on the content view's tree observer. The flag below keeps
     * ensureScrollListener from registering it a second time.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private boolean scrollListenerAttached = false;
    /**
     * Whether this page is the one currently shown, as set through setActive. Player start-up,
     * close tagging and menu actions are skipped while it is false.
     */
    private boolean active = false;
    private VideosBlock playerBlock;
    /**
     * Player fragment read from and stored on the hosting BasePlayerActivity, so this page and the
     * activity refer to the same instance.
     */
    private PlayerFragment playerFragment;
    /**
     * Player model that loadVideo builds only when the chosen video has a non-empty player id.
     * While it is null, startEmbeddedPlayer returns early and onPlayerReady hides the player.
     */
    private Video playerVideo = null;
    private com.quabezo.models.api.videos.Video videoItem = null;
    private String gameTitle = "";
    private final String analyticsType = "game";
    /**
     * Host part of the chosen stream URL, filled in loadVideo and sent with pre-roll and close
     * tagging. It stays empty if the URL cannot be parsed.
     */
    private String streamHost = "";
    /**
     * True while a pre-roll ad is taken to be playing. It starts true, so progress before any ad
     * callback counts as ad progress, and it is cleared when the ad completes, fails or is
     * skipped.
     */
    private boolean preRollActive = true;
    /**
     * Keeps the content "starts" tag from being sent more than once, whether it comes from
     * onVideoPlay or from onVideoProgress.
     */
    private boolean playStarted;
    /**
     * Keeps the pre-roll "starts" tag to the first ad start this fragment sees.
     */
    private boolean preRollStarted;
    /**
     * Set on pause so that the next progress callback resumes the metrics session.
     */
    private boolean videoPaused;

    /**
     * Registers updatePlayerBarState as a scroll-changed listener on the content view. It does so
     * at most once until stopScrollListener clears the flag.
     */
    private void ensureScrollListener() {
        if (!scrollListenerAttached) {
            scrollListener = this::updatePlayerBarState;
            contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            scrollListenerAttached = true;
        }
    }

    /**
     * Treats a missing player as muted, so the tagging calls get a value even before the player
     * exists.
     */
    private boolean isPlayerMuted() {
        return playerFragment == null || playerFragment.isMute();
    }

    // Moves the player to the bar once its container scrolls out of view, and back when it returns
    private void updatePlayerBarState() {
        // The whole check is wrapped so that an exception from any of the player references is
        // printed and logged to Crashlytics rather than passed back to the view tree observer.
        try {
            // getLocalVisibleRect overwrites this rect, so the hit rect only serves as a buffer.
            // The call returns false when no part of the container is visible.
            Rect hit_rect = new Rect();
            playerContainer.getHitRect(hit_rect);
            Log.d("playerbarpb", "isvisible"+playerContainer.getLocalVisibleRect(hit_rect)+" "+ playerFragment.getCurrentMode() + " " + lastPlayerMode);
            // Example: on the first scroll with the container off screen and the mode at "embed",
            // switchPending is set. A second scroll in the same state switches to "player_bar" and
            // records it in lastPlayerMode, so later scrolls skip this branch.
            if (!playerContainer.getLocalVisibleRect(hit_rect) && !playerFragment.getCurrentMode().equals("player_bar") && !lastPlayerMode.equals("player_bar")) {
                if (switchPending) {
                    lastPlayerMode = "player_bar";
                    playerFragment.switchToMode("player_bar");
                    switchPending = false;
                } else {
                    switchPending = true;
                }
                Log.d("playerbarpb", "switching to playerbar "+playerVideo.getTitle());
            } else if (playerContainer.getLocalVisibleRect(hit_rect)) {
                // Back in view, the player leaves the bar for the embed container. If the player
                // already reports embed but the last request was the bar, lastPlayerMode is
                // cleared so that a later scroll out can move it to the bar again.
                if (playerFragment.getCurrentMode().equals("player_bar")) {
                    lastPlayerMode = "embed";
                    playerFragment.switchToMode("embed");
                    Log.d("playerbarpb", "switching to embed for " + playerVideo.getTitle());
                } else if (playerFragment.getCurrentMode().equals("embed") && lastPlayerMode.equals("player_bar")) {
                    lastPlayerMode = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Opens the reviews activity with a reduced copy of the game, a fragment class chosen by
     * whether a machine is selected, and the candidate machines as an int array. The result comes
     * back to the activity under reviewsRequestCode.
     */
    private void openReviews(View view) {
        Class<?> target = selectedMachine == null ? GenericReviewsFragment.class : MachineSpecificReviewsFragment.class;
        Intent intent = new Intent(getActivity(), ReviewsActivity.class);
        intent.putExtra("bean", new LightTransportGame(bean));
        intent.putExtra("fragmentClass", target.getCanonicalName());
        intent.putExtra("machine", selectedMachine);
        intent.putExtra("possibleMachines", PrimitiveUtil.toIntArray(possibleMachines));
        getActivity().startActivityForResult(intent, reviewsRequestCode);
    }

    /**
     * Filter for the reviews title block. It lets the block show only when the page's game has a
     * non-null, non-empty review list.
     */
    private boolean hasReviews(Game feed) {
        return bean != null && bean.getReviews() != null && !IterUtil.isEmpty(bean.getReviews().getReviewsList());
    }

    /**
     * Shows the details modal for the full bean, filtered by the selected machine.
     */
    private void openDescription(View view) {
        GameDetailsModalFragment.show(getActivity(), bean, getSelectedMachine2());
    }

    /**
     * Each "more" opener passes the section title, a reduced game copy, the selected machine and
     * the tapped view's centre on screen. The last string chooses which list GenericMoreActivity
     * shows.
     */
    private void openVideos(View view) {
        GenericMoreActivity.start(getActivity(), getString(R.string.block_videos_title), -1, 14, new LightTransportGame(bean), getSelectedMachine2(),  "videos", ViewUtils.getCenterOnScreen(view));
    }

    private void openNews(View view) {
        GenericMoreActivity.start(getActivity(), getString(R.string.block_do_not_miss), -1, 14, new LightTransportGame(bean), getSelectedMachine2(), "game_news", ViewUtils.getCenterOnScreen(view));
    }

    /**
     * Passes the full bean and its image list straight to the image screen rather than a reduced
     * copy.
     */
    private void openImages(View view) {
        Navigator.openGameImages(getActivity(), bean, getSelectedMachine2(), bean.getImages());
    }

    private void openWikis(View view) {
        GenericMoreActivity.start(getActivity(), getString(R.string.etajv), -1, 14, new LightTransportGame(bean), getSelectedMachine2(), "wikis", ViewUtils.getCenterOnScreen(view));
    }

    /**
     * Opens the forum only when the game's topics carry details with a forum id. A page view is
     * tagged only for games the tag manager recognises, with the selected machine as the position.
     */
    private void openForums(WarnerTagManager warnerTagManager, View view) {
        if (bean.getTopics().getDetails() != null) {
            startActivity(ForumActivity.createIntent(getContext(), bean.getTopics().getDetails().getForumID()));
            if (warnerTagManager.isWarnerGame(bean)) {
                warnerTagManager.trackPageView(WarnerScreen.GAME_FORUM, bean, bean, getWarnerPosition());
            }
        }
    }

    /**
     * Trace configurator passed to startTrace in onCreate. It adds context and device attributes,
     * and it returns Unit so the method reference fits a Kotlin function returning Unit.
     */
    private Unit configureTrace(Trace trace) {
        TraceUtil.addContextAttributes(getContext(), trace);
        TraceUtil.addDeviceAttributes(getContext(), trace);
        return Unit.INSTANCE;
    }

    /**
     * Observer for the activity's progress LiveData. When a shared video is active and this page
     * is shown, it seeks the player to the received position, resumes play and rebinds the metrics
     * position callback; failures are only printed.
     */
    private void resumeAfterSeek(Double aDouble) {
        if (BasePlayerActivity.videoActive && active) {
            try {
                playerFragment.seekTo(aDouble);
                playerFragment.play();
                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The base class builds the arguments from the game and source, and the bean is read back from
     * them in onCreate.
     */
    public static FicheGameFragment newInstance(Game game, String source) {
        Bundle args = createArguments(14, game, source);
        FicheGameFragment fragment = new FicheGameFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Loads the video into the shared player, attaches it to this page's embed container, pauses
     * it, then starts listening for scrolls and opens a new metrics session. It does nothing
     * without a video, without an active shared video, or while the page is not shown.
     */
    private void startEmbeddedPlayer() {
        try {
            if (playerVideo == null || !BasePlayerActivity.videoActive || !active)
                return;

            playerFragment.play(playerVideo, false);
            playerFragment.changeModePlayerContainer("embed", playerContainer);
            playerFragment.switchToMode("embed");
            playerFragment.pause();
            ensureScrollListener();
            playbackSession = PlayerMetrics.INSTANCE.createStreaming(getContext(), videoItem, playerFragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prefers the game's own video over its list, and from a list only the first entry is used.
     * Example: for a game with no own video and a list of three, videoItem becomes the first of
     * the three and hasBeanVideo stays false.
     */
    private void loadVideo() {
        if (bean.getVideo() != null) {
            videoItem = bean.getVideo();
            hasBeanVideo = true;
        }
        else if (bean.getVideos() != null && !bean.getVideos().getData().isEmpty()) {
            videoItem = bean.getVideos().getData().get(0);
        }

        if (videoItem != null) {
            // The game's targeting is copied onto the video before the ad URL is built from both.
            videoItem.setTargeting(bean.getTargeting());
            // A player model is only built when a player id exists. Otherwise playerVideo is left
            // unchanged.
            if (!videoItem.getDailymotionId().isEmpty()) {
                Log.d("pbswipelecture", "dailyID OK pour " + bean.getTitle());
                playerVideo = new Video(videoItem.getTitle(), "", Long.valueOf(videoItem.getDuration()), videoItem.getDailymotionId(),
                        videoItem.getImageUrl(),
                        VideoAdHelper.INSTANCE.buildAdUrl(getContext(), R.string.video_game_dfp_preroll_url_daily, bean, videoItem),
                        null);
            }

            startEmbeddedPlayer();

            // The stream host is taken from the URL that matches the premium video quality, and
            // only its host part is kept. A parsing failure is printed and leaves streamHost as it
            // was.
            try {
                String quality = PremiumManager.getInstance(getContext()).getVideoQuality();
                String videoUrl = videoItem.getAppropriateVideoUrl(quality);
                URL url = new URL(videoUrl);
                streamHost = url.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out which machine to change: the selected one, or else the game's only machine. With
     * several machines and no selection, a game already in favourites is removed for all machines;
     * otherwise a picker dialog opens, and its choice comes back through toggleFavoritesStatus.
     * The method returns early when the game lists no machines.
     */
    private void toggleFavorite() {
        if (bean.getMachines() == null)
            return;

        Integer machine = null;

        if (selectedMachine != null) {
            machine = Integer.parseInt(selectedMachine);
        } else if (bean.getMachines().size() == 1) {
            machine = bean.getMachines().get(0);
        } else {
            if (Favorites.getInstance().containsGame(bean.getId())) {
                applyFavoriteChange(null);
            } else {
                SelectMachineForFavoritesFragment.newInstance(bean.getId(), bean.getTitle(), bean.customDimens(), bean.getMachines())
                        .show(getChildFragmentManager(), null);
            }
            return;
        }

        applyFavoriteChange(machine);
    }

    /**
     * Removes the game if it is already a favourite: for every machine when machine is null, or
     * else for that machine. Otherwise it adds the game for the given machine. A removal sets an
     * extra artifact=gameRemove on the activity result, while an add sets RESULT_OK with no data.
     * The toast, the menu refresh and the result are posted only while attached.
     */
    private void applyFavoriteChange(Integer machine) {
        Favorites favorites = Favorites.getInstance();
        int messageId = 0;
        boolean wasFavorite = favorites.isFavorite(bean);

        if (wasFavorite) {
            if (machine == null) {
                favorites.removeGame(realm, bean.getId());
            } else {
                favorites.remove(realm, bean.getId(), machine);
            }
            Favorites.trackGameRemoval(bean.customDimens());
            messageId = R.string.toast_remove_from_favorites;
        } else if (machine != null) {
            favorites.add(realm, bean.getId(), machine);
            Favorites.trackGameFavourite(getContext(), bean, machine, bean.customDimens());
            messageId = R.string.toast_add_to_favorites;
        }

        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
            // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the star icon follows
            // the new state.
            getActivity().invalidateOptionsMenu();

            // Emit results to caller
            if (wasFavorite) {
                Intent result = new Intent();
                result.putExtra("artifact", "gameRemove");
                getActivity().setResult(Activity.RESULT_OK, result);
            } else {
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    protected Screen getScreen() {
        return Screen.GAME;
    }

    /**
     * Picks the container: the header block when the game has its own video, or else the videos
     * block. Unless the activity-wide fullscreenActive flag is already set, it creates the shared
     * player when needed and configures it muted, auto-playing and starting in embed mode. The
     * flag becomes true after configuring and false when there is no container, so later calls
     * skip configuration until the flag is cleared.
     */
    public void initPlayer() {
        try {
            if (hasBeanVideo) {
                playerContainer = mediaBlock.player;
            } else if (playerBlock.player != null) {
                playerContainer = playerBlock.player;
            }

            if (!BasePlayerActivity.fullscreenActive) {
                if (playerContainer != null) {
                    VideoAdHelper.INSTANCE.tagPlayerStart(gameTitle, "embed", analyticsType);

                    // A new player is created on the activity and then read back, so this page and
                    // the activity hold the same instance.
                    if (playerFragment == null) {
                        ((BasePlayerActivity) getActivity()).playerFragment = new DailymotionPlayerFragment();
                        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
                    }

                    playerFragment.initPlayer(new PlayerConfig.Builder()
                                    .setStartingMode("embed")
                                    .setAutoPlay(true)
                                    .setMuteAtStart(true)
                                    .setUnMuteOnDedicatedOpen(true)
                                    .hasVideoList(false, false)
                                    .setEmbedView(playerContainer)
                                    .build(),
                            this, getActivity().getSupportFragmentManager());

                    BasePlayerActivity.fullscreenActive = true;
                } else {
                    BasePlayerActivity.fullscreenActive = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Handles results only for this game. A machine chosen in the machine modal sets the filter
     * (null clears it), shows the progress view and refreshes. A result under Navigator.uniqueId
     * reloads the user's review in the reviews block. Anything else goes to the base class.
     */
    @Override
    protected void onFragmentResult(int requestCode, Bundle data) {
        if (data != null && data.getInt("beanId") == bean.getId()) {
            if (Navigator.ModalType.fromRequestCode(requestCode) == Navigator.ModalType.GAME_MACHINE) {
                Machine machine = data.getParcelable("selectedMachine");
                setSelectedMachine(machine == null ? null : Integer.toString(machine.getId()));
                progressView.setVisibility(View.VISIBLE);
                refreshOfflineState();
                return;
            }
            if (requestCode == Navigator.uniqueId) {
                reviewsAdapter.loadUserReview();
                reviewsAdapter.onItemLoaded();
                return;
            }
        }

        super.onFragmentResult(requestCode, data);
    }

    /**
     * Takes the machine stored on the bean, if any, as the filter.
     */
    @Override
    protected void restoreSelectedMachine() {
        if (bean != null && bean.getSelectedMachine() != null)
            setSelectedMachine(bean.getSelectedMachine().toString());
    }

    /**
     * Adds the publishers and PEGI values, each comma-joined, to the base tracking map. Example:
     * two publishers A and B give the value "A,B", and a null list adds no key.
     */
    @Override
    protected HashMap<String, String> buildTrackingMap() {
        HashMap<String, String> map = super.buildTrackingMap();

        if (bean.getPublishers() != null) {
            map.put("ID Editeur/Développeur", TextUtils.join(",", bean.getPublishers()));
        }
        if (bean.getPegi() != null) {
            map.put("classification", TextUtils.join(",", bean.getPegi()));
        }

        return map;
    }

    /**
     * Event-bus request to add a review. It acts only when the event carries this game's id, and
     * it passes the candidate machines and the current selection on.
     */
    @Subscribe
    final public void addReview(IntValue event) {
        if (event.getValue() == bean.getId())
            AddReviewActivity.start(getActivity(), new LightTransportGame(bean), PrimitiveUtil.toIntArray(possibleMachines), selectedMachine);
    }

    /**
     * Besides the base read event, posts one content/read tag per machine name.
     */
    @Override
    protected void trackReadEvent() {
        super.trackReadEvent();

        List<Integer> machines = bean.getMachines();
        if (machines != null) {
            for (Integer machineId : machines) {
                new TagEvent("content", "read", Config.getMachineName(machineId)).post();
            }
        }
    }

    /**
     * While no machine is selected, the candidate list follows the bean's machines. At percent 3,
     * a game with exactly one candidate machine gets it selected automatically. At the same point
     * one read_machine tag is posted per machine and one read_genre tag per genre, with the
     * lowercased screen name as the category.
     */
    @Override
    protected void onReadProgress(int percent) {
        super.onReadProgress(percent);
        if(selectedMachine==null)
            possibleMachines = bean.getMachines();
            

        if(percent==3){
            if(possibleMachines!=null && possibleMachines.size()==1)
                setSelectedMachine(String.valueOf(possibleMachines.get(0)));
        }
        if (percent == 3) {

            if (bean.getMachines() != null) {
                for (Integer machineId : bean.getMachines()) {
                    new TagEvent(getScreen().toString().toLowerCase(), "read_machine", Config.getMachineName(machineId)).post();
                }
            }

            if (bean.getGenres() != null) {
                for (Integer genreId : bean.getGenres()) {
                    new TagEvent(getScreen().toString().toLowerCase(), "read_genre", Config.getGenreName(genreId)).post();
                }
            }
        }

    }

    /**
     * Called when the page is shown or hidden, and the video is reloaded either way. When shown,
     * the player is set up and pointed at this page's container and bar, and a game with its own
     * video starts at once. When hidden, scroll tracking stops so this page no longer moves the
     * shared player.
     */
    public void setActive(boolean active) {

        this.active = active;

        loadVideo();

        if (active) {
            gameTitle = bean.getTitle();
            initPlayer();
            if(playerFragment != null) {
                if(playerContainer != null)
                    playerFragment.changeModePlayerContainer("embed", playerContainer);
                if(playerBar != null)
                    playerFragment.changePlayerBar(playerBar);
            }
            if (hasBeanVideo)
                startEmbeddedPlayer();
        } else {
            stopScrollListener();
        }

    }

    /**
     * Unregisters the scroll listener and clears the flag so that ensureScrollListener can
     * register again.
     */
    public void stopScrollListener() {
        if (scrollListener != null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListenerAttached = false;
        }
    }

    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return Game.class;
    }

    /**
     * Starts the performance trace before super.onCreate. loadVideo comes after the super call
     * because it reads bean. The fragment then observes the activity's progress LiveData with
     * itself as the lifecycle owner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GameTabs.GAME.startTrace(this::configureTrace);
        super.onCreate(savedInstanceState);
        loadVideo();

        if (getArguments().getParcelable("bean") != null) {
            Game savedGame = (Game)getArguments().getParcelable("bean");
            if (savedGame != null) {
                possibleMachines = savedGame.getMachines();
            }
        }

        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
        ((BasePlayerActivity) getActivity()).progressLiveData.observe(this, aDouble -> resumeAfterSeek(aDouble));

        // A fresh start reads the login state from the session. A restore takes both the machine
        // and the login state from what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            loggedIn = SessionManager.getInstance().getSession().isLoggedIn();
        } else {
            selectedMachine = savedInstanceState.getString("selectedMachine");
            loggedIn = savedInstanceState.getBoolean("loggedIn");
        }

        // When the activity was opened with From set to LoginModalFragment, a game not yet in
        // favourites is passed to toggleFavorite.
        boolean fromLogin = Objects.equals(getActivity().getIntent().getStringExtra("From"), "LoginModalFragment");

        if (fromLogin) {
            Favorites favorites = Favorites.getInstance();
            boolean isFavorite = favorites.containsGame(bean.getId());
            if (!isFavorite) {
                toggleFavorite();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fiche_game_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // The player bar is looked up in the inflated layout so that setActive can hand it to the
        // player.
        playerBar = ((PlayerBarView)view.findViewById(R.id.playerbarContainer));
        return view;
    }

    /**
     * On a shown page, reports a close. It is sent as a pre-roll close while the ad flag is set,
     * or otherwise as a content close followed by stopping the metrics session. Tagging errors are
     * printed and do not block super.onDestroy.
     */
    @Override
    public void onDestroy() {

        try {
            if (active) {
                if (preRollActive) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close",  VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
                    PlayerMetrics.INSTANCE.stop(playbackSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Opens the machine list modal for this game. It converts the candidate ids into Machine
     * objects and passes the current selection, then tags the devices screen with the game's id
     * and title.
     */
    @Subscribe
    final public void onMachineSelected(GameHeaderBlock.GameIdEvent event) {
        if (event.getId() == bean.getId()) {
            Collection<Machine> machines = Collections2.transform(possibleMachines, Config.MACHINE_CONVERTER);
            Machine selected = selectedMachine == null ? null : Config.getMachine(Integer.parseInt(selectedMachine));
            Bundle args = GameMachineListFragment.createArguments(bean.getId(), selected, machines, bean.customDimens());
            Navigator.startModalWithArgs(getActivity(), Navigator.ModalType.GAME_MACHINE, args);
            new TagEvent(Screen.GAME_DEVICES).addParam("Id du jeu", String.valueOf(bean.getId())).addParam("Titre du jeu", bean.getTitle()).post();
        }
    }

    /**
     * Menu actions apply only to the shown page. The calendar item returns true at once. The
     * favourites item toggles the favourite when logged in, or else opens the intent that
     * HomeRouter resolves for my_games, and in both cases it still falls through to the base
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (active) {
            if (item.getItemId() == R.id.add_to_calendar) {
                FrenchDateUtils.addCalendarEventFromText(getActivity(), bean.getTitle(), bean.getReleaseDate());
                TagManager.ga().event(Category.CRM, "Add_Calendar").label(bean.getTitle()).customDimens(bean.customDimens()).tag();
                return true;
            }

            if (item.getItemId() == R.id.add_to_favorites) {
                if (SessionManager.getInstance().getSession().isLoggedIn()) {
                    toggleFavorite();
                } else {
                    startActivity(HomeRouter.resolveMenuIntent(getActivity(), R.id.my_games,bean).getIntent());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    @Override
    public void onMuteChanged(boolean isMuted) {

    }

    @Override
    public void onPipCloseClick() {
        // Passes preRollActive so the close is counted against the ad or against the content.
        VideoAdHelper.INSTANCE.tagPlayerClose(gameTitle, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted(), preRollActive);
    }

    @Override
    public void onPlayerBarClose() {

    }

    @Override
    public void onPlayerModeChanged(String mode) {

    }

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int selectedIndex) {
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource qualitySource) {
        return false;
    }

    /**
     * Handles only requests for "dedicated": the activity opens the full video at the player's
     * current position. It returns true whether or not a video is set, and other modes return
     * false.
     */
    @Override
    public boolean onPlayerModeChangeIntent(String mode) {
        if (mode.equals("dedicated")) {
            if (videoItem != null) {
                double previousPosition = playerFragment.getPosition();
                ((BasePlayerActivity) getActivity()).openVideo(videoItem, getScreen().name(), previousPosition);
            }
            return true;
        }

        return false;
    }

    /**
     * Marks the shared video as active, then starts this page's embed if the page is shown and has
     * a video. With no video, the player is hidden and paused and scroll tracking stops. A hidden
     * page that has a video does nothing here.
     */
    @Override
    public void onPlayerReady() {
        BasePlayerActivity.videoActive = true;

        if (active && playerVideo != null)
            startEmbeddedPlayer();
        else if (playerVideo == null) {
            playerFragment.switchToMode("hidden");
            playerFragment.pause();
            stopScrollListener();
        }
    }

    @Override
    public void onPostRollClick(int index) {
    }

    @Override
    public void onPostRollClose(int index) {

    }

    @Override
    public void onPostRollComplete(int index) {

    }

    @Override
    public void onPostRollError(int index, com.gardenor.core.player.model.Error error) {

    }

    @Override
    public void onPostRollPause(int index) {

    }

    @Override
    public void onPostRollPreviewShow(int index) {

    }

    @Override
    public void onPostRollStart(int index) {

    }

    @Override
    public void onPreRollComplete() {
        // Completing, failing or skipping the ad clears preRollActive, so later progress and play
        // callbacks count as content.
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());
    }

    @Override
    public void onPreRollError(com.gardenor.core.player.model.Error error) {
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, "error",  VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());

    }

    @Override
    public void onPreRollPause() {
    }

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());
        preRollActive = false;
    }

    @Override
    public void onPreRollStart() {
        // preRollActive is set on every ad start, but the "starts" tag is sent only for the first
        // ad.
        preRollActive = true;

        if (!preRollStarted) {
            VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());
            preRollStarted = true;
        }
    }

    /**
     * The favourites and calendar items are offered only while the fragment is added and the
     * content state is 3. The star shows favourite state only when logged in. The calendar item
     * also needs at least one machine, a non-empty release date and a date that is not in the
     * past, so a past release date hides it even when online.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isOnline = isAdded() && getContentState() == 3;
        MenuItem item = menu.findItem(R.id.add_to_favorites);

        if (SessionManager.getInstance().getSession().isLoggedIn()) {
            Favorites favorites = Favorites.getInstance();
            boolean isFavorite = favorites.containsGame(bean.getId());
            item.setIcon(isFavorite ? R.drawable.icon_generic_star_filled : R.drawable.icon_generic_star_unfilled);
            MenuItemCompat.setIconTintList(item, isFavorite ? getResources().getColorStateList(R.color.colorAccent) : null);
        }

        item.setVisible(isOnline);
        item.setEnabled(isOnline);

        item = menu.findItem(R.id.add_to_calendar);
        boolean canAdd = bean != null && bean.getMachines() != null && (selectedMachine != null || bean.getMachines().size() >= 1) && !TextUtils.isEmpty(bean.getReleaseDate()) && !FrenchDateUtils.isPastDate(bean.getReleaseDate());
        item.setVisible(canAdd && isOnline);
        item.setEnabled(canAdd && isOnline);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // Restored in onCreate together with the login flag below.
        outState.putString("selectedMachine", selectedMachine);
        outState.putBoolean("loggedIn", loggedIn);
    }

    @Override
    public void onSetupError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(gameTitle,"embed", analyticsType);
    }

    /**
     * Refreshes only when the login state differs from the stored one, for example going from
     * logged out to logged in. Repeated events with the same state are ignored.
     */
    @Subscribe
    final public void onUserChanged(UserChangedEvent event) {
        boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
        if (loggedIn != isLoggedIn) {
            loggedIn = isLoggedIn;
            refreshOfflineState();
        }
    }

    @Override
    public void onVideoComplete() {

       // A finished video in the bar goes back to embed before the finish tag and the metrics stop
       // are sent.
       if (playerFragment.getCurrentMode().equals("player_bar")) {
           playerFragment.switchToMode("embed");
       }

       VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
       PlayerMetrics.INSTANCE.stop(playbackSession);
    }

    @Override
    public void onVideoError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
    }

    @Override
    public void onVideoNext(Video video) {
        // Ends the metrics session when the player moves to another video.
        PlayerMetrics.INSTANCE.stop(playbackSession);
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(playbackSession);
        videoPaused = true;

    }

    @Override
    public void onVideoPlay() {
        // Play during an ad is ignored here. For content, the "starts" tag is sent once. A metrics
        // session is created when the metrics singleton reports nothing playing, and play is
        // recorded on that session.
        if (!preRollActive && !playStarted) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
            playStarted = true;
        }

        if (!preRollActive) {
            PlayerMetrics metrics = PlayerMetrics.INSTANCE;
            if(!metrics.isPlaying()) {
                playbackSession = metrics.createStreaming(getContext(), videoItem, playerFragment);
            }
            metrics.play(playbackSession);
        }
    }

    /**
     * Progress percentage from the previous callback, used to detect when 25, 50 or 75 is crossed.
     */
    public double lastProgressPercent = 0;

    @Override
    public void onVideoProgress(double elapsedPosition, double duration) {

        if (bean == null || playerVideo == null) {
            return;
        }

        // The first progress callback after a pause resumes the metrics session.
        if (videoPaused) {
            PlayerMetrics.INSTANCE.play(playbackSession);
            videoPaused = false;
        }

        // Example: a jump from 24 to 26 gives play-25, and 49 to 51 gives play-50. A single jump
        // from 20 to 60 reports only play-25, because the first test that matches wins.
        double progressPercent = elapsedPosition * 100 / duration;
        // If content began without onVideoPlay tagging it, the first progress below 5% sends
        // "starts" and records play.
        if (progressPercent < 5 && !playStarted && !preRollActive) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
            playStarted = true;
            PlayerMetrics.INSTANCE.play(playbackSession);
        }

        String progressStep = lastProgressPercent <= 25 && progressPercent > 25 ? "play-25"
                : lastProgressPercent <= 50 && progressPercent > 50 ? "play-50"
                : lastProgressPercent <= 75 && progressPercent > 75 ? "play-75"
                : "";
        lastProgressPercent = progressPercent;
        if (!progressStep.isEmpty()) {
            // Quarter steps are tagged as ad events while the pre-roll flag is set, and as content
            // events otherwise.
            if (preRollActive) {
                VideoAdHelper.INSTANCE.tagPrerollEvent(gameTitle, progressStep, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, streamHost, isPlayerMuted());
            } else {
                VideoAdHelper.INSTANCE.tagVideoContent(getContext(), progressStep, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsType, isPlayerMuted(), videoItem);
            }
        }
    }

    @Override
    public void onVideoSuggestionClick(Video video) {
    }

    @Subscribe
    final public void openGallery(ImagesBlock.ImageClickEvent event) {
        // Opens the slideshow at the tapped image's position, only for this game's event.
        if (event.getId() == bean.getId()) {
            Navigator.openGameImageSlideshow(getActivity(), new LightTransportGame(bean), getSelectedMachine2(), bean.getImages(), event.getPosition());
        }
    }

    @Subscribe
    final public void openMarks(IntPair2 event) {
        if (event.getFirst() == bean.getId()) {

            Class<?> target;
            // The second value chooses the reviews list: 0, 1 and 2 map to the three list
            // fragments below, and any other value opens nothing.
            switch (event.getSecond()) {
                case 0:
                    target = JVCReviewsListFragment.class;
                    break;
                case 1:
                    target = UsersReviewsFragment.class;
                    break;
                case 2:
                    target = UserReviewsListFragment.class;
                    break;
                default:
                    target = null;
            }

            if (target != null) {
                startActivity(new Intent(getContext(), ReviewsActivity.class)
                        .putExtra("bean", new LightTransportGame(bean))
                        .putExtra("fragmentClass", target.getName()));
            }
        }
    }

    @Subscribe
    final public void openMyReviews(IntTriple event) {
        // Opens the review modal for the logged-in user and the selected machine, passing the
        // triple's third and then its second value as the modal's next two arguments.
        if (event.getFirst() == bean.getId())
            Navigator.startModalWithArgs(
                    getActivity(),
                    Navigator.ModalType.REVIEW,
                    ReviewModalFragment.createArguments(
                            new LightTransportGame(bean),
                            SessionManager.getInstance().getSession().getUser(),
                            selectedMachine,
                            event.getThird(),
                            event.getSecond(),
                            getPageName()));
    }

    @Subscribe
    final public void openUsersReviews(IntHolder event) {
        // Opens the users' reviews with a reduced game copy and the selected machine, only for
        // this game's event.
        if (event.getValue() == bean.getId()) {
            Intent intent = new Intent(getActivity(), UsersReviewsActivity.class);
            intent.putExtra("bean", new LightTransportGame(bean));
            intent.putExtra("machine", selectedMachine);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected Uri getContentUri() {
        return OpenDestination.GAME.toUri(bean.getId());
    }

    @Override
    protected String getShareHtml() {
        // Genre ids are turned into names with the genre converter and comma-joined, then
        // formatted with the title, link and description into the HTML body.
        String genres = StringArrays.join(",", bean.getGenres(), Config.GENRE_CONVERTER);
        String description = bean.getDescription();
        return getString(R.string.game_mail_body, bean.getTitle(), bean.getLinkUrl(), genres, description);
    }

    @Override
    protected String getShareFallbackText() {
        // Same values as the HTML body, formatted with the plain template.
        String genres = StringArrays.join(",", bean.getGenres(), Config.GENRE_CONVERTER);
        String description = bean.getDescription();
        return getString(R.string.game_mail_simple_body, bean.getTitle(), bean.getLinkUrl(), genres, description);
    }

    @Override
    protected String getShareSubject() {
        // Uses the filtered subject only when the selected machine parses as a number and has a
        // non-empty name. Otherwise, including after a parse failure, the plain subject is used.
        if (!TextUtils.isEmpty(selectedMachine)) {
            String machineName = null;

            try {
                machineName = Config.getMachineName(Integer.parseInt(selectedMachine));
            } catch (NumberFormatException e) {}

            if (!TextUtils.isEmpty(machineName)) {
                return getString(R.string.game_share_subject_filtered, bean.getTitle(), machineName);
            }
        }

        return getString(R.string.game_share_subject, bean.getTitle());
    }

    /**
     * Delivered on the main thread because applyFavoriteChange shows a toast. It applies the
     * machine chosen in the favourites dialog for this game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void toggleFavoritesStatus(SelectMachineForFavoritesFragment.FavoriteMachineEvent event) {
        if (event.getBeanId() == bean.getId()) {
            applyFavoriteChange(event.getMachineIndex());
        }
    }

    @Override
    protected String getSelectedMachine2() {
        return selectedMachine;
    }

    @Override
    protected String getShareIntentText() {
        return getString(R.string.game_default_body, bean.getTitle(), bean.getLinkUrl());
    }

    /**
     * Adds each section as a title block followed by its content block. A title block gets either
     * a filter or an item type from ItemFactory, and tapping it opens the matching section.
     */
    @Override
    protected void setupBlocks() {
        ItemFactory factory = new ItemFactory();
        WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(getContext());

        addBlock(mediaBlock = new GameHeaderBlock(this));

        addBlock(new LoaderBlock());
        addBlock(new TitleBlock<Game>(getString(R.string.block_avis_notes_title), null, this::openReviews)
                .withBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSurface))
                .withTitleColor(ContextCompat.getColor(getActivity(), R.color.colorOnSurface))
                .withFilter(this::hasReviews));

        addBlock(reviewsAdapter = new ReviewsBlock());
        addBlock(new TitleBlock<>(getString(R.string.block_desc_title), null, this::openDescription)
                .withBackgroundColor(getResources().getColor(R.color.colorSurface)));
        addBlock(new DescriptionBlock());
        addBlock(new TitleBlock<>(getString(R.string.block_videos_title), factory.ofType(com.quabezo.models.api.videos.Video.class), this::openVideos));
        addBlock(playerBlock = new VideosBlock(this));
        // initPlayer runs only after mediaBlock and playerBlock are both assigned, because it
        // reads their player fields.
        initPlayer();
        addBlock(new TitleBlock<>(getString(R.string.block_do_not_miss), factory.ofType(News.class), this::openNews));
        addBlock(new GameNewsBlock());
        addBlock(new TitleBlock<>(getString(R.string.block_images_title), factory.ofType(Image.class), this::openImages));
        addBlock(new ImagesBlock());
        addBlock(new TitleBlock<>(getString(R.string.etajv), factory.ofType(Wiki.class), this::openWikis));
        addBlock(new RelatedWikisBlock());
        addBlock(new TitleBlock<>(getString(R.string.game_forums), factory.ofType(Topic.class), view -> this.openForums(warnerTagManager, view)));
        addBlock(new ForumTopicsBlock());

        // Applies the current selection to every block just added; later changes go through
        // setSelectedMachine.
        for (Block<? super Game> block : blocks) {
            block.setMachineFilter(selectedMachine);
        }


    }

    @Override
    protected String getShareText() {
        return getString(R.string.game_sms_body, bean.getTitle(), bean.getLinkUrl());
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.GAME;
    }

    @Override
    protected Integer getWarnerPosition() {
        // Returns the selected machine as an Integer only when it is non-empty and made of digits
        // only. For example, "12" gives 12, while null or "x1" gives null.
        return !TextUtils.isEmpty(selectedMachine) && TextUtils.isDigitsOnly(selectedMachine) ? Integer.valueOf(selectedMachine) : null;
    }

    @Override
    protected int getDimensionIndex() {
        return 47;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getBannerResId() {
        return R.string.game_home_banner;
    }

    @Override
    protected String getPageName() {
        return "Game_Page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_fiche;
    }

    @Override
    protected boolean isOfflineEnabled() {
        return false;
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        // Offline mode is disabled for this page, so there is no offline bean class.
        return null;
    }

    /**
     * Stores the filter and passes it to every block already added.
     */
    public void setSelectedMachine(String selectedMachine) {
        this.selectedMachine = selectedMachine;
        for (Block<? super Game> block : blocks)
            block.setMachineFilter(this.selectedMachine);
    }

    /**
     * Copy of a game limited to the fields set in its constructor, used as the bean extra in
     * intents and modal arguments. Fields not set there, such as images, videos and topics, are
     * not taken from the source game.
     */
    private static class LightTransportGame extends Game {

        /**
         * Rebuilds instances as LightTransportGame through the parcel constructor, which leaves
         * the reading to Game.
         */
        public static final Parcelable.Creator<LightTransportGame> CREATOR = new Parcelable.Creator<LightTransportGame>() {
            @Override
            public LightTransportGame createFromParcel(Parcel source) {
                return new LightTransportGame(source);
            }
            @Override
            public LightTransportGame[] newArray(int size) {
                return new LightTransportGame[size];
            }
        };

        /**
         * Assigns the protected Game fields directly from the source game's getters.
         */
        LightTransportGame(Game game) {
            this.mType = game.getType();
            this.mId = game.getId();
            this.mCategory = game.getCategory();
            this.mTitle = game.getTitle();
            this.mMachines = game.getMachines();
            this.mReleaseDate = game.getReleaseDate();
            this.mImageUrl = game.getImageUrl();
            this.mCoverUrl = game.getCoverUrl();
            this.mGenres = game.getGenres();
            this.mReviews = game.getReviews();
            this.mPegi = game.getPegi();
            this.mPublishers = game.getPublishers();
            this.mStores = game.getStores();
            this.mSelectedMachine = game.getSelectedMachine();
            this.mDescription = game.getDescription();
            this.mLinkUrl = game.getLinkUrl();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writing is left entirely to Game, so the parcel holds whatever Game writes for the
            // copied fields.
            super.writeToParcel(dest, flags);
        }

        LightTransportGame(Parcel in) {
            super(in);
        }
    }
}

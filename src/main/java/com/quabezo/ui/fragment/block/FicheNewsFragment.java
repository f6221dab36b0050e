/*
 * Shows a news article as a list of blocks and embeds a Dailymotion player for the first video
 * found in its content. sendFirstVideoEvent posts that video's id once the bean is loaded and the
 * fragment is active. onVideoLoaded receives the resulting video model and builds the player's
 * video with a preroll ad URL. setVideoActive and openPlayer create the player and bind it to the
 * header's container, and onPlayerReady or onVideoLoaded then starts preroll playback. The player
 * instance is shared with the host BasePlayerActivity, and so are its static videoActive and
 * fullscreenActive flags. A scroll listener moves the player between embed and player bar, while
 * the player callbacks send ad and content tags and PlayerMetrics streaming events.
 */
package com.quabezo.ui.fragment.block;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.block.AboutGameBlock;
import app.block.AuthorBlock;
import app.block.BannerAdBlock;
import app.block.HtmlContentBlock;
import app.block.LoaderBlock;
import app.block.NewsHeaderBlock;
import app.block.PaginationBlock;
import app.block.PremiumIncitationBlock;
import app.block.SponsoredMentionBlock;
import app.block.TitleBlock;
import app.support.PlayerMetrics;
import app.support.VideoAdHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.news.News;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.content.RealmNews;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.BasePlayerActivity;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.player.PlayerEventsListener;
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.gardenor.core.player.model.Error;
import com.gardenor.core.player.model.PlayerConfig;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.model.Video;
import com.gardenor.core.player.view.PlayerBarView;
import com.gardenor.core.player.view.PlayerContainerView;

import deeplink.OpenDestination;

import io.realm.RealmModel;

import kotlin.Unit;

import player.api.StreamingTag;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tracing.GameTabs;
import tracing.TraceUtil;

/**
 * Handles News beans through the article base class and also listens to player events, so it
 * receives every callback from the player that openPlayer creates with this as listener.
 */
public class FicheNewsFragment extends FicheArticleFragment<News> implements PlayerEventsListener {

    /**
     * Set once the first-video event has been posted, which stops onReadProgress from calling
     * sendFirstVideoEvent again.
     */
    private boolean videoEventSent = false;


    /**
     * Kept so that removeScrollListener can detach the same listener instance that
     * addScrollListener registered.
     */
    private ViewTreeObserver.OnScrollChangedListener playerbarListener;
    /**
     * Header block that owns the embed container, read by openPlayer.
     */
    private NewsHeaderBlock blockAdapter;

    /**
     * Mirrors BasePlayerActivity.playerFragment. It is copied in onCreate and replaced in
     * openPlayer, so until openPlayer runs it holds whatever player the activity already had.
     */
    private PlayerFragment playerFragment;
    /**
     * Mode this fragment last requested from the scroll check, either "player_bar", "embed" or
     * empty. It is compared with the player's reported mode so the same switch is not requested
     * twice.
     */
    private String currentPlayerMode = "";
    /**
     * Debounce flag: the first out-of-view check only sets it, and the second one switches to the
     * player bar.
     */
    private boolean playerBarPending = false;
    /**
     * Set by setVideoActive. It gates playback, seeking, the first-video event and close tagging,
     * so only the active fragment drives the shared player.
     */
    private boolean isActive = false;
    PlayerContainerView playerContainer = null;
    ImageView playImageView = null;
    private PlayerBarView playerBarView;
    /**
     * Percentage from the previous onVideoProgress call, used to detect quartile crossings.
     */
    public double lastProgress = 0;
    /**
     * Makes sure the content "starts" tag is sent only once, whether it comes from onVideoPlay or
     * from onVideoProgress.
     */
    private boolean startTracked = false;

    private boolean scrollListenerAdded = false;
    /**
     * Player model built in onVideoLoaded. It stays null when the video has no Dailymotion id, and
     * in that case onPlayerReady hides the player.
     */
    private Video playerVideo = null;
    private String videoTitle = "";
    /**
     * Set on pause so that the next progress update resumes the streaming metrics session.
     */
    private boolean pausedOnce = false;
    /**
     * Streaming session from PlayerMetrics, created at preroll start or at content play and then
     * passed to play, pause and stop.
     */
    private StreamingTag playerTrackingHandle;
    /**
     * Host of videoUrl, reported with preroll and close tags. It keeps its previous value if the
     * URL cannot be parsed.
     */
    private String videoHost = "";
    /**
     * True while a preroll ad is assumed to be playing, which sends progress and close tags to
     * preroll events instead of content events. It starts as true and is cleared by a skip, a
     * completion or an error.
     */
    private boolean isPreRoll = true;
    private boolean unused = false;
    /**
     * API video model from onVideoLoaded, used for tagging, for metrics and for opening the
     * dedicated video screen.
     */
    private com.quabezo.models.api.videos.Video video = null;
    private final String contentType = "news";
    /**
     * URL for the user's chosen premium video quality. It stays empty if no context was available
     * when the video loaded.
     */
    private String videoUrl = "";


    /**
     * Builds the arguments through FicheBlockFragment.createArguments with code 3, the bean and
     * the source, and attaches them before returning the fragment.
     */
    public static FicheNewsFragment newInstance(JVBean bean, String source) {
        Bundle arguments = FicheBlockFragment.createArguments(3, bean, source);
        FicheNewsFragment fragment = new FicheNewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Registers checkPlayerBarVisibility on the content view's scroll events at most once. The
     * flag prevents duplicate listeners when onVideoLoaded runs again.
     */
    private void addScrollListener() {
        if (!scrollListenerAdded) {
            playerbarListener = () -> this.checkPlayerBarVisibility();
            contentView.getViewTreeObserver().addOnScrollChangedListener(playerbarListener);
            scrollListenerAdded = true;
        }

    }

    @Override
    protected int getDimensionIndex() {
        return 43;
    }

    /**
     * Does nothing until the bean is loaded and the fragment is active. If
     * extractFirstVideoIdFromContent returns an id other than -1, it posts a type 5 JVActionEvent
     * with that id as beanId. Otherwise there is nothing to embed, so the shared player is hidden
     * and paused and scroll tracking stops.
     */
    private void sendFirstVideoEvent() {
        if (beanLoaded && isActive) {
            if (bean.extractFirstVideoIdFromContent() != -1) {
                Bundle videoBundle = new Bundle(1);
                videoBundle.putInt("beanId", bean.extractFirstVideoIdFromContent());
                JVActionEvent videoEvent = new JVActionEvent.Builder(5).data(videoBundle).build();
                EventBus.getDefault().post(videoEvent);
                videoEventSent = true;
            } else {
                // Guarded because the shared player may not be attached, or the fragment may have
                // lost its activity.
                if (playerFragment != null && playerFragment.isAdded() && getActivity() != null) {
                    playerFragment.switchToMode("hidden");
                    playerFragment.pause();
                }
                removeScrollListener();
            }
        }
    }

    /**
     * Reports muted when no player exists, so the tag calls still get a value.
     */
    private boolean isPlayerMuted() {
        if (playerFragment == null) return true;
        return playerFragment.isMute();
    }

    // Switches to the player bar once the embedded player has been scrolled out of view (on the second check), and back to embed when it is visible again.
    private void checkPlayerBarVisibility() {
        try {
            // getHitRect fills bounds and getLocalVisibleRect then overwrites it. Only the boolean
            // result of getLocalVisibleRect decides the branch.
            if (playerContainer != null) {
                Rect bounds = new Rect();
                playerContainer.getHitRect(bounds);
                Log.d("playerbarpb", "isvisible" + playerContainer.getLocalVisibleRect(bounds) + " " + playerFragment.getCurrentMode() + " " + currentPlayerMode);
                // The container is off screen and neither the player nor this fragment is already
                // in bar mode. For example, the first such scroll event only sets
                // playerBarPending, and the next one performs the switch.
                if (!playerContainer.getLocalVisibleRect(bounds) && !playerFragment.getCurrentMode().equals("player_bar") && !currentPlayerMode.equals("player_bar")) {
                    if (playerBarPending) {
                        currentPlayerMode = "player_bar";
                        playerFragment.switchToMode("player_bar");
                        playerBarPending = false;

                    } else {
                        playerBarPending = true;
                    }
                    Log.d("playerbarpb", "switching to playerbar " + playerVideo.getTitle());
                } else if (playerContainer.getLocalVisibleRect(bounds)) {

                    if (playerFragment.getCurrentMode().equals("player_bar")) {
                        currentPlayerMode = "embed";
                        playerFragment.switchToMode("embed");
                        Log.d("playerbarpb", "switching to embed for " + playerVideo.getTitle());
                    } else if (playerFragment.getCurrentMode().equals("embed") && currentPlayerMode.equals("player_bar")) {

                        currentPlayerMode = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    protected int getBannerResId() {
        // Tech news use a separate banner resource.
        return bean.isJvTech() ? R.string.tech_news_banner : R.string.news_banner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the news tab trace, and configureTrace adds context and app attributes to it.
        GameTabs.NEWS.withTrace(this::configureTrace);
        super.onCreate(savedInstanceState);
        setParallaxEnabled(false);
        // Takes the player held by the host activity, which must be a BasePlayerActivity for these
        // casts. Positions published on the activity's progressLiveData are then applied through
        // seekPlayerFromLive for as long as this fragment observes it.
        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
        ((BasePlayerActivity) getActivity()).progressLiveData.observe(this, progress -> {
            FicheNewsFragment.this.seekPlayerFromLive(progress);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // onVideoLoaded uses both views when the video has no Dailymotion id.
        playerBarView = rootView.findViewById(R.id.playerbarContainer);
        playImageView = rootView.findViewById(R.id.imagePlayVideo);
        return rootView;
    }

    /**
     * Returns Unit because it is passed as a Kotlin function to withTrace.
     */
    private Unit configureTrace(final Trace trace) {
        TraceUtil.addContextAttributes(getContext(), trace);
        TraceUtil.addAppAttributes(getContext(), trace);

        return Unit.INSTANCE;
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmNews.class;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_NEWS;
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.NEWS;
    }

    @Override
    protected String getPageName() {
        return "News_Page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_block_no_parallax;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected Uri getContentUri() {
        return OpenDestination.NEWS.toUri(bean.getId());
    }

    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return News.class;
    }

    @Override
    protected void setupBlocks() {

        // Safe to call before content is loaded; it returns early until beanLoaded is true.
        sendFirstVideoEvent();

        // The header block is also stored in blockAdapter because openPlayer later reads its
        // playerContainer.
        addBlock(blockAdapter = new NewsHeaderBlock(this));

        addBlock(new LoaderBlock());

        addBlock(new SponsoredMentionBlock<News>(0));

        addBlock(new HtmlContentBlock().setPositionRes(R.string.game_news_banner));

        addBlock(new SponsoredMentionBlock<News>(1));

        addBlock(new PaginationBlock.BundlePaginationBlock<News>(getArguments(),
                "Feature"));

        addBlock(new AuthorBlock<>());

        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));

        addBlock(new AboutGameBlock());

        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_mtf, R.string.position_banner_mtf));

        addBlock(new PremiumIncitationBlock());

        addNativeAdBlock(R.string.game_news_native);

        addCommentBlocks();
        addRelatedNewsBlocks(R.string.game_news_native);

        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_btf, R.string.position_banner_btf));
    }


    @Override
    protected HashMap<String, String> buildTrackingMap() {
        // Adds the related game's id and title and the bean type to the base map. With no related
        // game the base map is returned unchanged, so the tag type is left out as well.
        HashMap<String, String> trackingMap = super.buildTrackingMap();
        if (bean.getRelatedGame() != null) {
            trackingMap.put("Id du jeu", String.valueOf(bean.getRelatedGame().getId()));
            trackingMap.put("Titre du jeu", bean.getRelatedGame().getTitle());
            trackingMap.put("tag type", String.valueOf(bean.getType()));
        }

        return trackingMap;
    }

    /**
     * The fullscreen, mute and mode change notifications need no action in this fragment.
     */
    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @Override
    public void onMuteChanged(boolean mute) {

    }

    @Override
    public void onPlayerModeChanged(String mode) {

    }

    /**
     * Applies a position from the activity's live progress only when the activity has a ready
     * video and this fragment is active. It then resumes play and rebinds the metrics position
     * callback to this player, and player errors are printed and ignored.
     */
    private void seekPlayerFromLive(Double position) {
        if (BasePlayerActivity.videoActive && isActive) {

            try {
                if (playerFragment != null) {
                    playerFragment.seekTo(position);
                    playerFragment.play();
                    PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike seekPlayerFromLive, this does not require videoActive and does not resume playback.
     */
    public void seekPlayerTo(double pos) {
        if (isActive) {

            if (playerFragment != null) {
                playerFragment.seekTo(pos);

                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);

            }
        }
    }

    /**
     * Toggles BasePlayerActivity.fullscreenActive. When the flag is false, it creates a new
     * Dailymotion player that starts embedded, muted and autoplaying in the header container,
     * stores it in the activity and here, and sets the flag. When the flag is true it only clears
     * it, and a null container still sets the flag without creating a player.
     */
    public void openPlayer() {
        try {
            playerContainer = blockAdapter.playerContainer;
            if (!BasePlayerActivity.fullscreenActive) {

                if (playerContainer != null) {

                    VideoAdHelper.INSTANCE.tagPlayerStart(videoTitle, "embed", "news");

                    PlayerConfig config = new PlayerConfig.Builder()
                            .setStartingMode("embed")
                            .setAutoPlay(true)
                            .setMuteAtStart(true)
                            .setUnMuteOnDedicatedOpen(true)
                            .hasVideoList(false, false)
                            .setEmbedView(playerContainer).build();
                    ((BasePlayerActivity) getActivity()).playerFragment = new DailymotionPlayerFragment();
                    // Keeps this fragment's reference equal to the activity's, so later seeks and
                    // mode switches target the player just created.
                    playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
                    // Passes this as the listener, so onPlayerReady and the other callbacks arrive
                    // in this fragment.
                    playerFragment.initPlayer(config, this, getActivity().getSupportFragmentManager());
                }

                BasePlayerActivity.fullscreenActive = true;
            } else {

                BasePlayerActivity.fullscreenActive = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Tags the VAST call with the preroll URL, loads playerVideo, binds the embed container, shows
     * it in embed mode and starts play, then opens a streaming session. It runs from onPlayerReady
     * or onVideoLoaded, whichever of the two finds both the player and the video ready.
     */
    private void startPreRollPlayback() {
        if (playerVideo != null) {

            try {

                VideoAdHelper.INSTANCE.tagCallsVast(videoTitle, playerVideo.getPreRollUrl(), VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news");
                playerFragment.play(playerVideo, false);
                playerFragment.changeModePlayerContainer("embed", playerContainer);
                playerFragment.switchToMode("embed");
                playerFragment.play();

                playerTrackingHandle = PlayerMetrics.INSTANCE.createStreaming(getContext(), video, playerFragment);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the result from the dedicated video screen. A missing playerProgress, or a value of
     * -1, means there is nothing to restore; a value of 42 seeks the embed to position 42.
     */
    @Override
    protected void onFragmentResult(int requestCode, Bundle result) {
        super.onFragmentResult(requestCode, result);

        switch (requestCode) {
            case BasePlayerActivity.VIDEO_REQUEST_CODE:
                if (result.getInt("playerProgress", -1) != -1) {
                    seekPlayerTo(result.getInt("playerProgress", 0));
                }
                break;
        }
    }

    @Override
    public void onPreRollPause() {

    }

    /**
     * The preroll callbacks keep isPreRoll in step with the ad and tag each stage with the title,
     * player mode, host and mute state.
     */
    @Override
    public void onPreRollStart() {
        isPreRoll = true;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
    }


    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
        isPreRoll = false;
    }

    @Override
    public void onPlayerBarClose() {

    }

    /**
     * Any end of the preroll, whether completed, skipped or failed, switches later tagging to
     * content events.
     */
    @Override
    public void onPreRollComplete() {
        isPreRoll = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
    }

    @Override
    public void onPreRollError(Error error) {
        isPreRoll = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
    }

    @Override
    public void onPostRollStart(int index) {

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
    public void onPostRollPause(int index) {

    }

    @Override
    public void onPostRollPreviewShow(int index) {

    }

    @Override
    public void onPostRollError(int index, Error error) {

    }

    /**
     * A request for dedicated mode opens the full video screen at the current position and returns
     * true, even when the video or player is null and nothing opens. Any other mode returns false.
     */
    @Override
    public boolean onPlayerModeChangeIntent(String to) {
        if (to.equals("dedicated")) {
            if (video != null && playerFragment != null) {
                double position = playerFragment.getPosition();
                ((BasePlayerActivity) getActivity()).openVideo(video, getScreen().name(), position);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onVideoSuggestionClick(Video newVideo) {

    }

    /**
     * Marks the activity's video as ready. If this fragment is active and its video is loaded,
     * preroll playback starts now. If no video is known yet the player is hidden whatever isActive
     * is, and an inactive fragment that has a video does nothing.
     */
    @Override
    public void onPlayerReady() {
        BasePlayerActivity.videoActive = true;
        if (isActive && playerVideo != null) {
            startPreRollPlayback();
        } else if (playerVideo == null) {
            if (playerFragment != null) {
                playerFragment.switchToMode("hidden");
            }
        }
    }


    @Override
    public void onSetupError(Error error) {

        VideoAdHelper.INSTANCE.tagPlayerError(videoTitle, "embed", "news");

    }

    @Override
    public void onPipCloseClick() {

        // The close tag includes isPreRoll, so it tells a close during the ad apart from a close
        // during content.
        VideoAdHelper.INSTANCE.tagPlayerClose(videoTitle, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted(), isPreRoll);

    }

    /**
     * When active becomes true, this retries the first-video event, takes the bean title for
     * tagging, runs openPlayer and rebinds the embed container and player bar to this fragment's
     * views. When it becomes false, the player is muted if fullscreenActive is set and the player
     * is attached, and scroll tracking stops.
     */
    public void setVideoActive(boolean active) {
        isActive = active;
        if (active) {

            sendFirstVideoEvent();
            videoTitle = bean.getTitle();
            openPlayer();

            if (playerFragment != null) {
                if (playerContainer != null) {
                    playerFragment.changeModePlayerContainer("embed", playerContainer);
                }
                if (playerBarView != null) {
                    playerFragment.changePlayerBar(playerBarView);
                }
            }

        } else {

            if (playerFragment != null) {
                if (BasePlayerActivity.fullscreenActive && playerFragment.isAdded()) {
                    playerFragment.setMute(true);
                }
            }
            removeScrollListener();

        }

    }

    /**
     * Acts only once a listener has been created. The cleared flag lets addScrollListener register
     * a fresh one later.
     */
    public void removeScrollListener() {
        if (playerbarListener != null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(playerbarListener);
            scrollListenerAdded = false;
        }
    }

    /**
     * Quality selection is not handled here, so both quality callbacks return false.
     */
    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int selectedIndex) {
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource qualitySource) {
        return false;
    }

    /**
     * Each reading-progress update retries the first-video event until it is sent. This covers a
     * bean loaded, or a fragment activated, after setupBlocks ran.
     */
    @Override
    protected void onReadProgress(int progress) {
        super.onReadProgress(progress);
        if (!videoEventSent) {
            sendFirstVideoEvent();
        }
    }

    /**
     * Outside the preroll, this sends the content start tag once, opens a streaming session if
     * metrics are not already playing, and reports play on it. During the preroll nothing is
     * tracked here.
     */
    @Override
    public void onVideoPlay() {
        if (!isPreRoll && !startTracked) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);
            startTracked = true;
        }
        if (!isPreRoll) {
            if (!PlayerMetrics.INSTANCE.isPlaying()) {
                playerTrackingHandle = PlayerMetrics.INSTANCE.createStreaming(getContext(), video, playerFragment);
            }
            PlayerMetrics.INSTANCE.play(playerTrackingHandle);
        }
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(playerTrackingHandle);
        pausedOnce = true;
    }

    /**
     * Progress is a percentage of total. For example, 30 of 120 gives 25, which does not cross 25,
     * while 31 of 120 gives about 25.8 and fires play-25 when lastProgress was at most 25.
     */
    @Override
    public void onVideoProgress(double current, double total) {
        if (bean != null && playerVideo != null) {
            if (pausedOnce) {
                PlayerMetrics.INSTANCE.play(playerTrackingHandle);
                pausedOnce = false;
            }
            double progress = 100 * current / total;
            String event = "";
            // Fallback start tag for content that reaches its first progress below 5 percent
            // without the start being tracked yet.
            if (progress < 5 && !startTracked && !isPreRoll) {
                VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);
                startTracked = true;
                PlayerMetrics.INSTANCE.play(playerTrackingHandle);
            }
            // Quartile events fire once when progress crosses 25, 50 or 75 percent
            if (lastProgress <= 25 && progress > 25) {
                event = "play-25";

            } else if (lastProgress <= 50 && progress > 50) {
                event = "play-50";
            } else if (lastProgress <= 75 && progress > 75) {
                event = "play-75";

            }
            // Stored after the check so that the next call compares against this update. The
            // branches are exclusive, so one update yields at most one quartile event.
            lastProgress = progress;
            if (!event.isEmpty()) {
                // The same quartile names go to preroll tagging or content tagging depending on
                // isPreRoll.
                if (isPreRoll) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, event, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), event, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);
                }
            }

        }
    }

    /**
     * Click handler for the play image when the video has no Dailymotion id. It opens the
     * dedicated video screen from position 0.
     */
    private void onPlayerBarClick(View v) {
        ((BasePlayerActivity) getActivity()).openVideo(video, getScreen().name(), 0);
    }

    /**
     * EventBus subscriber for the API video model. It picks the URL for the premium quality
     * setting, extracts its host for tags, starts scroll tracking and copies the bean's targeting
     * onto the video. With a Dailymotion id it builds the player model with a preroll ad URL.
     * Without one, it shows a play image that opens the dedicated screen and hides the embed
     * player and the bar.
     */
    @Subscribe
    public final void onVideoLoaded(com.quabezo.models.api.videos.Video loadedVideo) {
        video = loadedVideo;
        if (getContext() != null) {
            videoUrl = loadedVideo.getAppropriateVideoUrl(PremiumManager.getInstance(getContext()).getVideoQuality());
        }
        try {
            // An empty or malformed videoUrl throws here; the exception is printed and videoHost
            // keeps its previous value.
            videoHost = new URL(videoUrl).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        addScrollListener();
        video.setTargeting(bean.getTargeting());

        if (!video.getDailymotionId().isEmpty()) {
            Log.d("pbswipelecture", "dailyID OK pour " + bean.getTitle());

            playerVideo = new Video(loadedVideo.getTitle(),
                    "",
                    Long.valueOf(loadedVideo.getDuration()),
                    video.getDailymotionId(),
                    loadedVideo.getImageUrl(),
                    VideoAdHelper.INSTANCE.buildAdUrl(getContext(), R.string.video_news_dfp_preroll_url_daily, bean, video),
                    null);

            if (isActive) {
                // videoActive is set by onPlayerReady. If the player is not ready yet,
                // onPlayerReady starts the playback once it is.
                if (BasePlayerActivity.videoActive) {
                    startPreRollPlayback();
                }

            }
        } else {

            Log.d("pbswipelecture", "pas de daily ID pour " + bean.getTitle());
            playImageView.setVisibility(View.VISIBLE);
            playImageView.setOnClickListener(this::onPlayerBarClick);
            // No embed will play, so bar switching on scroll is stopped and the bar is hidden.
            removeScrollListener();
            playerBarView.hide();
            if (playerFragment != null) {
                playerFragment.stop();
                playerFragment.switchToMode("hidden");
            }

        }

    }

    /**
     * Brings the player back from the bar to embed at the end of the video, tags the finish and
     * stops the streaming session.
     */
    @Override
    public void onVideoComplete() {
        if (playerFragment.getCurrentMode().equals("player_bar")) {
            playerFragment.switchToMode("embed");
        }
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);

        PlayerMetrics.INSTANCE.stop(playerTrackingHandle);
    }

    @Override
    public void onVideoNext(Video video) {
        // Leaving for another video ends the current streaming session.
        PlayerMetrics.INSTANCE.stop(playerTrackingHandle);
    }

    @Override
    public void onVideoError(Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);
    }

    /**
     * If this fragment was driving the player, it sends a close tag that matches the current
     * phase, and only the content path stops the streaming session. Exceptions are printed so that
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (isActive) {
                if (isPreRoll) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", videoHost, isPlayerMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), "news", isPlayerMuted(), video);
                    PlayerMetrics.INSTANCE.stop(playerTrackingHandle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


}

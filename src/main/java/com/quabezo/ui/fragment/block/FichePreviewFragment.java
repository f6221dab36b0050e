/*
 * Shows a game preview article as a stack of content blocks and drives an embedded video player
 * for the first video in the article, sending playback and pre-roll ad tracking. When the fragment
 * becomes visible, setUserVisible posts an action event carrying the first video id, initialises
 * the player shared through the hosting activity, and points it at this fragment's container and
 * bar. A video model later arrives through onVideoLoaded, which builds the player's Video;
 * whichever of onVideoLoaded and onPlayerReady runs last loads it into the embed container. A
 * scroll listener moves the player between embed and player-bar modes as the container leaves and
 * re-enters the screen. The player callbacks update isPreRoll, startSent, wasPaused and
 * lastProgress, and these decide which tracking event each callback sends.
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

import player.api.StreamingTag;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.models.api.articles.Preview;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.content.RealmPreview;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.BasePlayerActivity;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.player.PlayerEventsListener;
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.gardenor.core.player.model.PlayerConfig;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.model.Video;
import com.gardenor.core.player.view.PlayerBarView;
import com.gardenor.core.player.view.PlayerContainerView;

import deeplink.OpenDestination;

import io.realm.RealmModel;

import app.support.PlayerMetrics;
import app.support.VideoAdHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.block.ArticleHeaderBlock;
import app.block.WebPreviewBlock;
import app.block.ConclusionBlock;
import app.block.PreviewMarkBlock;
import app.block.PaginationBlock;
import app.block.TitleBlock;
import app.block.AboutGameBlock;
import app.block.BannerAdBlock;
import app.block.PremiumIncitationBlock;
import app.block.LoaderBlock;

/**
 * Receives every player callback itself because initPlayer registers this fragment as the
 * listener.
 */
public class FichePreviewFragment extends FicheArticleFragment<Preview> implements PlayerEventsListener {

    /**
     * Made visible, with a click that opens the activity's video screen, only when the loaded
     * video has no Dailymotion id.
     */
    ImageView playImage = null;

    /**
     * Metrics session created in startEmbedPlayback or onVideoPlay, then paused, resumed and
     * stopped by the player callbacks.
     */
    private StreamingTag playerSession;
    // the player bar is shown only on the second scroll event with the player off-screen
    private boolean switchPending = false;

    /**
     * The same instance as the activity's playerFragment field: copied in onCreate, or created and
     * stored there by initPlayer when none exists yet.
     */
    private PlayerFragment playerFragment;

    /**
     * Gates the first-video event, seekAndPlay, embed start-up and the close tracking in
     * onDestroy; set only through setUserVisible.
     */
    private boolean isUserVisible = false;
    private PlayerBarView playerBar;
    /**
     * Null until onCreateView; attachScrollListener and initPlayer skip their player work while it
     * is null.
     */
    public PlayerContainerView playerContainer = null;

    /**
     * Kept after removal so removeScrollListener can detach the exact lambda that was registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private boolean scrollListenerAttached = false;
    /**
     * Player model built in onVideoLoaded only when a Dailymotion id exists; while it is null,
     * onPlayerReady hides the player instead of embedding it.
     */
    private Video video = null;
    private com.quabezo.models.api.videos.Video videoModel = null;
    private String videoUrl = "";
    /**
     * Last mode this fragment requested: "player_bar", "embed" or "". It keeps the scroll handler
     * from requesting player_bar again before the player reports it.
     */
    private String currentMode = "";
    /**
     * Offset of the player div in the content HTML, or -1 when the div is absent or the HTML has
     * not been read yet.
     */
    public int playerDivIndex = -1;
    private String videoTitle = "";
    private final String pageType = "preview";
    /**
     * Host of videoUrl, sent with pre-roll events; keeps its previous value when the URL cannot be
     * parsed.
     */
    private String videoHost = "";
    /**
     * Starts true, is cleared by pre-roll complete, error or skip, and is set again by pre-roll
     * start. It routes close and milestone events to the pre-roll tracker or the content tracker.
     */
    private boolean isPreRoll = true;
    /**
     * Percentage from the previous progress callback, used to detect when 25, 50 or 75 is crossed.
     */
    public double lastProgress = 0;


    /**
     * Keeps the content "starts" event to one per fragment; both onVideoPlay and onVideoProgress
     * check it.
     */
    private boolean startSent = false;
    private boolean preRollStartSent = false;
    /**
     * Set on pause so the next progress callback resumes the metrics session.
     */
    private boolean wasPaused = false;


    /**
     * The listener is registered at most once per attach cycle, but the mode is re-evaluated on
     * every call while the container exists, so calling again after a layout change still updates
     * the bar.
     */
    private void attachScrollListener() {
        // only once
        if (!scrollListenerAttached && playerContainer != null) {
            scrollListener = () -> onScrollChanged();
            contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            scrollListenerAttached = true;
        }
        if (playerContainer != null) {
            updatePlayerBarMode();
        }
    }

    /**
     * A missing player counts as muted, so tracking still gets a value before the player exists.
     */
    private boolean isMuted() {
        return playerFragment == null || playerFragment.isMute();
    }


    private void onScrollChanged() {
        updatePlayerBarMode();
    }

    /**
     * Fed by the activity's progressLiveData observer set up in onCreate; it acts only while a
     * video is active and this fragment is visible, and any exception from the player is printed
     * and dropped.
     */
    private void seekAndPlay(Double position) {

        if (BasePlayerActivity.videoActive && isUserVisible) {
            try {
                playerFragment.seekTo(position);
                playerFragment.play();
                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the dedicated video screen from the start, position 0.
     */
    private void onImageClick(View view) {
        ((BasePlayerActivity) getActivity()).openVideo(videoModel, getScreen().name(), 0);
    }

    /**
     * Arguments come from the base class helper, so the base fragment can read the bean and key
     * suffix back in its lifecycle methods.
     */
    public static FichePreviewFragment newInstance(JVBean bean, String keySuffix) {
        Bundle arguments = FicheBlockFragment.createArguments(10, bean, keySuffix);

        FichePreviewFragment fragment = new FichePreviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Needs two scroll events with the container off-screen. With the player in embed and
     * currentMode "", the first sets switchPending and the second switches to player_bar. When the
     * container is visible again and the player is in player_bar, it switches back to embed. If
     * the player already reports embed while currentMode still says player_bar, currentMode resets
     * to "" so the next off-screen scroll can switch again.
     */
    private void updatePlayerBarMode() {
        try {
            Rect bounds = new Rect();
            playerContainer.getHitRect(bounds);
            Log.d("playerbarpb", "isvisible" + playerContainer.getLocalVisibleRect(bounds) + " " + playerFragment.getCurrentMode() + " " + currentMode);

            // getLocalVisibleRect returns false only when no part of the container is on screen,
            // so a partly visible player stays embedded.
            if (!playerContainer.getLocalVisibleRect(bounds) && !playerFragment.getCurrentMode().equals("player_bar") && !currentMode.equals("player_bar")) {
                if (switchPending) {
                    currentMode = "player_bar";
                    playerFragment.switchToMode("player_bar");
                    switchPending = false;
                } else {
                    switchPending = true;
                }
                Log.d("playerbarpb", "switching to playerbar " + video.getTitle());
            } else if (playerContainer.getLocalVisibleRect(bounds)) {
                if (playerFragment.getCurrentMode().equals("player_bar")) {
                    currentMode = "embed";
                    playerFragment.switchToMode("embed");
                    Log.d("playerbarpb", "switching to embed for " + video.getTitle());
                } else if (playerFragment.getCurrentMode().equals("embed") && currentMode.equals("player_bar")) {
                    currentMode = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }


    /**
     * Loads the video, binds the embed container before switching to embed so that mode has a view
     * to use, then pauses, so the video waits for a play action or seekAndPlay. The scroll
     * listener and a new metrics session follow.
     */
    private void startEmbedPlayback() {
        try {

            playerFragment.play(video, false);
            playerFragment.changeModePlayerContainer("embed", playerContainer);
            playerFragment.switchToMode("embed");
            playerFragment.pause();

            // Scroll listener for playerbar
            attachScrollListener();

            // Tracking
            playerSession = PlayerMetrics.INSTANCE.createStreaming(getContext(), videoModel, playerFragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmPreview.class;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_PREVIEW;
    }


    /**
     * Does nothing until the bean is loaded and the fragment is visible. It then posts action
     * event 5 with the first video id for another component to resolve, or, when no id is found,
     * hides and stops the player and detaches the scroll listener. Exceptions are printed and
     * swallowed.
     */
    public void openFirstVideoOrHide() {
        try {
            int beanId = bean.extractFirstVideoIdFromContent();
            if (beanLoaded && isUserVisible) {
                if (beanId != -1) {
                    Bundle data = new Bundle(1);
                    data.putInt("beanId", beanId);
                    JVActionEvent event = new JVActionEvent.Builder(5)
                            .data(data).build();
                    EventBus.getDefault().post(event);
                } else {
                    if (playerFragment != null && playerFragment.isAdded() && getActivity() != null) {
                        playerFragment.switchToMode("hidden");
                        playerFragment.stop();
                    }
                    removeScrollListener();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean hasVideoId() {
        return bean.videoId != -1;
    }

    /**
     * Runs only while the static fullscreenActive flag is false. After configuring the player it
     * sets the flag to true, which blocks later calls from any instance until something resets it.
     * With no container it only resets the flag.
     */
    public void initPlayer() {

        try {
            if (!BasePlayerActivity.fullscreenActive) {
                if (playerContainer != null) {
                    VideoAdHelper.INSTANCE.tagPlayerStart(videoTitle, "embed", pageType);
                    // The new player is stored on the activity first, so fragments created later
                    // pick it up in onCreate.
                    if (playerFragment == null) {
                        ((BasePlayerActivity) getActivity()).playerFragment = new DailymotionPlayerFragment();
                        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
                    }
                    // Embed mode with autoplay muted at start, unmuting when the dedicated view
                    // opens; this fragment is the events listener.
                    playerFragment.initPlayer(new PlayerConfig.Builder().setStartingMode("embed")
                            .setAutoPlay(true).
                            setMuteAtStart(true).
                            setUnMuteOnDedicatedOpen(true).hasVideoList(false, false).setEmbedView(playerContainer).build(), this, getActivity().getSupportFragmentManager());
                    BasePlayerActivity.fullscreenActive = true;
                } else {
                    BasePlayerActivity.fullscreenActive = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records visibility and recomputes playerDivIndex from the current HTML. When visible it runs
     * the first-video lookup, then initPlayer, then rebinds the shared player to this fragment's
     * container and bar; the rebinding must come after initPlayer, which may create the player.
     * When hidden it detaches the scroll listener so this fragment no longer changes the shared
     * player's mode.
     */
    public void setUserVisible(boolean userVisible) {
        this.isUserVisible = userVisible;
        if (bean != null && bean.getContentHtml() != null) {
            playerDivIndex = bean.getContentHtml().indexOf("<div class=\"player-contenu\">");
        }
        if (userVisible) {
            openFirstVideoOrHide();
            videoTitle = bean.getTitle();
            initPlayer();
            if (playerFragment != null) {
                if (playerContainer != null) {
                    playerFragment.changeModePlayerContainer("embed", playerContainer);
                }
                if (playerBar != null) {
                    playerFragment.changePlayerBar(playerBar);
                }
            }
        } else {
            removeScrollListener();
        }
    }


    public String getContentHtml2() {
        return bean.getContentHtml();
    }

    /**
     * Leaves scrollListener set but clears the flag, so the next attach registers a fresh lambda.
     */
    public void removeScrollListener() {
        if (scrollListener != null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListenerAttached = false;
        }
    }

    /**
     * Adds the related game's id and title to the base tracking map when the preview is linked to
     * a game.
     */
    @Override
    protected HashMap<String, String> buildTrackingMap() {
        HashMap<String, String> custom = null;
        if (bean.getRelatedGame() != null) {
            custom = super.buildTrackingMap();
            custom.put("Id du jeu", String.valueOf(bean.getRelatedGame().getId()));
            custom.put("Titre du jeu", bean.getRelatedGame().getTitle());
        } else {
            custom = super.buildTrackingMap();
        }
        return custom;
    }

    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return Preview.class;
    }

    /**
     * Takes the player the activity already holds, which may be null. The progress observer is
     * bound to this fragment's lifecycle, so it stops delivering when the fragment is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
        ((BasePlayerActivity) getActivity()).progressLiveData.observe(this, position -> seekAndPlay(position));
    }

    /**
     * The base class inflates getLayoutId(); the player bar, container and play image are looked
     * up there, and the scroll and player methods depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        playerBar = (PlayerBarView) v.findViewById(R.id.playerbarContainer);
        playerContainer = (PlayerContainerView) v.findViewById(R.id.playerView);
        playImage = (ImageView) v.findViewById(R.id.imagePlayVideo);

        return v;
    }

    /**
     * Only a visible fragment reports a close: to the pre-roll tracker while an ad is running,
     * otherwise to the content tracker, also stopping the metrics session.
     */
    @Override
    public void onDestroy() {
        try {
            if (isUserVisible) {
                if (isPreRoll) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "close",
                            VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close",
                            VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
                    PlayerMetrics.INSTANCE.stop(playerSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {

    }

    @Override
    public void onMuteChanged(boolean isMute) {

    }

    @Override
    public void onPipCloseClick() {
        VideoAdHelper.INSTANCE.tagPlayerClose(
                videoTitle, VideoAdHelper.INSTANCE.
                        getPlayerMode(playerFragment), pageType, videoHost, isMuted(), isPreRoll);
    }

    /**
     * Handles only "dedicated", by opening the activity's video screen at the player's current
     * position. It returns true for that mode even when there is no video model, and false for
     * every other mode.
     */
    @Override
    public boolean onPlayerModeChangeIntent(String mode) {
        switch (mode) {
            case "dedicated":
                if (videoModel != null) {
                    double position = playerFragment.getPosition();

                    if (getActivity() != null) {
                        ((BasePlayerActivity) getActivity()).openVideo(videoModel, getScreen().name(), position);
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onPlayerBarClose() {

    }

    @Override
    public void onPlayerModeChanged(String mode) {

    }

    /**
     * Marks a video as active for the whole activity. With a built video and a visible fragment it
     * embeds; with no video it hides the player. A visible fragment whose video is not built yet
     * waits for onVideoLoaded, which embeds once videoActive is true.
     */
    @Override
    public void onPlayerReady() {
        BasePlayerActivity.videoActive = true;
        if (isUserVisible && video != null) {
            startEmbedPlayback();
        } else if (video == null) {
            playerFragment.switchToMode("hidden");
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

    /**
     * Completion, error and skip of the pre-roll all clear isPreRoll, so later play and progress
     * callbacks count as content.
     */
    @Override
    public void onPreRollComplete() {
        isPreRoll = false;

        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "finish",
                VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
    }

    @Override
    public void onPreRollError(com.gardenor.core.player.model.Error error) {
        isPreRoll = false;

        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "error",
                VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
    }

    @Override
    public void onPreRollPause() {
    }

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "skip",
                VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
        isPreRoll = false;
    }

    /**
     * Re-marks pre-roll on every start, but sends the "starts" event only once per fragment.
     */
    @Override
    public void onPreRollStart() {
        isPreRoll = true;
        if (!preRollStartSent) {
            VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "starts",
                    VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
            preRollStartSent = true;
        }
    }

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int autoIndex) {
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource quality) {
        return false;
    }


    @Override
    public void onSetupError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(videoTitle, "embed", pageType);
    }

    /**
     * A video finishing in pip mode is returned to embed before the finish event and the session
     * stop.
     */
    @Override
    public void onVideoComplete() {
        if (playerFragment.getCurrentMode().equals("pip")) {
            playerFragment.switchToMode("embed");
        }
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "finish",
                VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
        PlayerMetrics.INSTANCE.stop(playerSession);
    }

    @Override
    public void onVideoError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "error",
                VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
    }

    /**
     * Picks the URL for the user's premium quality setting, takes its host, and copies the bean's
     * targeting onto the model. With a Dailymotion id it shows the bar and builds the player Video
     * with a pre-roll ad URL; without one it falls back to the play image, detaches scrolling,
     * hides the bar and stops the player. It embeds immediately only when visible and the player
     * is already active.
     */
    @Subscribe
    public final void onVideoLoaded(com.quabezo.models.api.videos.Video video) {
        videoModel = video;

        // Without a context, videoUrl keeps its previous value.
        if(getContext()!=null) {
            videoUrl = videoModel.getAppropriateVideoUrl(PremiumManager.getInstance(getContext()).getVideoQuality());
        }

        try {
            URL vu = new URL(videoUrl);
            videoHost = vu.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Attached before the id check; the no-id branch below detaches it again.
        attachScrollListener();
        this.videoModel.setTargeting(bean.getTargeting());
        if (!this.videoModel.getDailymotionId().isEmpty()) {
            Log.d("pbswipelecture", "dailyID OK pour " + bean.getTitle());
            playerBar.show();
            this.video = new Video(
                    video.getTitle(),
                    "",
                    Long.valueOf(video.getDuration()),
                    this.videoModel.getDailymotionId(),
                    video.getImageUrl(),
                    VideoAdHelper.INSTANCE.buildAdUrl(getContext(), R.string.video_preview_dfp_preroll_url_daily, bean, this.videoModel), null);
        } else {
            Log.d("pbswipelecture", "pas de daily ID pour " + bean.getTitle());
            playImage.setVisibility(View.VISIBLE);
            playImage.setOnClickListener((View view) -> onImageClick(view));
            removeScrollListener();
            playerBar.hide();
            if (playerFragment != null) {
                playerFragment.stop();
                playerFragment.switchToMode("hidden");
            }
        }
        if (isUserVisible && !this.videoModel.getDailymotionId().isEmpty()) {
            if (BasePlayerActivity.videoActive) {
                startEmbedPlayback();
            }
        }
    }


    /**
     * Each next video ends the current metrics session; onVideoPlay opens a new one.
     */
    @Override
    public void onVideoNext(Video video) {
        PlayerMetrics.INSTANCE.stop(playerSession);
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(playerSession);
        wasPaused = true;
    }

    /**
     * Ignored during a pre-roll. Content playback sends "starts" once, opens a metrics session if
     * none is playing, then marks it playing.
     */
    @Override
    public void onVideoPlay() {
        if (!isPreRoll && !startSent) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts",
                    VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
            startSent = true;
        }

        if (!isPreRoll) {

            if (!PlayerMetrics.INSTANCE.isPlaying()) {
                playerSession = PlayerMetrics.INSTANCE.createStreaming
                        (getContext(), videoModel, playerFragment);
            }

            PlayerMetrics.INSTANCE.play(playerSession);
        }
    }

    /**
     * Percent is loaded*100/duration; for example 30 of 100 is 30, and with lastProgress 20 it
     * sends play-25. The else-if chain reports at most one milestone per call, the lowest one
     * crossed. With zero duration, a zero loaded gives NaN and every check fails, while a positive
     * loaded gives Infinity.
     */
    @Override
    public void onVideoProgress(double loaded, double duration) {
        if (bean != null && video != null) {
            if (wasPaused) {
                PlayerMetrics.INSTANCE.play(playerSession);
                wasPaused = false;
            }

            String tracking = "";
            double percent = (loaded * 100) / duration;

            // Backup for onVideoPlay: the first content progress under 5% sends "starts" if it has
            // not been sent yet.
            if (percent < 5 && !startSent && !isPreRoll) {
                VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts",
                        VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
                startSent = true;

                PlayerMetrics.INSTANCE.play(playerSession);
            }

            if (lastProgress <= 25 && percent > 25) {
                tracking = "play-25";
            } else if (lastProgress <= 50 && percent > 50) {
                tracking = "play-50";
            } else if (lastProgress <= 75 && percent > 75) {
                tracking = "play-75";
            }
            // Updated before the milestone is sent, so each threshold fires only on the callback
            // that crosses it.
            lastProgress = percent;
            if (!tracking.isEmpty()) {
                // The milestone goes to the pre-roll tracker while an ad plays, otherwise to
                // content tracking.
                if (isPreRoll) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, tracking,
                            VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, videoHost, isMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), tracking,
                            VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isMuted(), videoModel);
                }
            }
        }
    }



    @Override
    public void onVideoSuggestionClick(Video video) {

    }

    @Override
    protected Uri getContentUri() {
        return OpenDestination.PREVIEW.toUri(bean.getId());
    }

    /**
     * The web preview block receives whatever player the fragment holds at this point, which may
     * still be null before initPlayer runs.
     */
    @Override
    protected void setupBlocks() {
        addBlock(new ArticleHeaderBlock(this));
        addBlock(new LoaderBlock());
        addBlock(new WebPreviewBlock(playerFragment, this).withAdPositions(R.string.preview_banner, R.string.position_rectangle_atf));
        addBlock(new ConclusionBlock());
        addBlock(new PreviewMarkBlock());
        addBlock(new PaginationBlock.BundlePaginationBlock<>(getArguments(), "Feature"));
        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));
        addBlock(new AboutGameBlock());
        addBlock(new BannerAdBlock(R.string.preview_banner, R.string.position_rectangle_mtf, R.string.position_banner_mtf));
        addBlock(new PremiumIncitationBlock());
        addNativeAdBlock(R.string.preview_native);
        addCommentBlocks();
        addRelatedNewsBlocks(R.string.preview_native);
        addBlock(new BannerAdBlock(R.string.preview_banner, R.string.position_rectangle_btf, R.string.position_banner_btf));
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.PREVIEW;
    }

    @Override
    protected int getBannerResId() {
        return R.string.preview_banner;
    }

    @Override
    protected String getPageName() {
        return "Preview_Page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_block_preview;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getDimensionIndex() {
        return 45;
    }
}

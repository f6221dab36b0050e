/*
 * Shows a folder article as a stack of blocks and drives an embedded video player for the first
 * video found in its content. Playback starts in startPlaybackIfReady, which is called from
 * setupBlocks, onReadProgress and setUserVisible and posts an action event carrying that video's
 * id; the loaded video then arrives through the EventBus subscriber onVideoLoaded. initPlayer
 * configures the player fragment shared through BasePlayerActivity, and onPlayerReady or
 * onVideoLoaded starts it, whichever runs once both the player and the video exist. A scroll
 * listener moves the player between embed and pip as its container leaves or re-enters the screen,
 * and the player callbacks feed preroll tags, content tags and streaming metrics. isPreRollRunning
 * chooses between preroll and content tags, and the static flags videoActive and fullscreenActive
 * are shared with other screens.
 */
package com.quabezo.ui.fragment.block;

import blocks.SpacingBlock;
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
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.content.RealmFolder;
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

import io.realm.RealmModel;

import app.support.VideoAdHelper;
import app.support.PlayerMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import deeplink.OpenDestination;

import app.block.AboutGameBlock;
import app.block.AuthorBlock;
import app.block.BannerAdBlock;
import app.block.HtmlContentBlock;
import app.block.LoaderBlock;
import app.block.NewsHeaderBlock;
import app.block.PaginationBlock;
import app.block.PremiumIncitationBlock;
import app.block.TitleBlock;

public class FicheFolderFragment extends FicheArticleFragment<Folder> implements PlayerEventsListener {

    /**
     * Streaming session from PlayerMetrics.createStreaming, handed back to play, pause and stop;
     * it is replaced each time a new session is created.
     */
    private StreamingTag adSession;

    /**
     * Header block kept from setupBlocks so that initPlayer can take its playerContainer as the
     * embed view.
     */
    private NewsHeaderBlock embedModule;
    private PlayerBarView playerBar;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    private boolean firstVideoStarted;
    /**
     * Mode last forced by updatePipMode ("pip", "embed" or ""), compared with the player's own
     * mode so the same switch is not repeated on every scroll event.
     */
    private String playerMode;
    private boolean scrollListening;
    /**
     * Set by the first off-screen scroll event so that the switch to pip happens only on the next
     * one.
     */
    private boolean initPip;

    ImageView playVideoImage = null;
    PlayerContainerView playerContainer = null;
    private PlayerFragment playerFragment;

    private Video dailymotionVideo;
    private com.quabezo.models.api.videos.Video video;
    private String videoUrl;
    private boolean visibleToUser;
    private String folderTitle;
    private final String pageSource = "folder";

    //Tagging
    private String videoHost;
    /**
     * Starts true, so any tag sent before a preroll callback is sent as a preroll tag; preroll
     * complete, error and skip set it false, which moves later tags to content tagging.
     */
    private boolean isPreRollRunning = true;
    /**
     * Percent reached at the previous progress callback, used to detect when playback crosses 25,
     * 50 or 75 percent.
     */
    public double playerPositionPercent = 0;
    /**
     * Ensures the content "starts" tag is sent once, whether onVideoPlay or onVideoProgress
     * reports it first.
     */
    private boolean onPlayStarted = false;
    private boolean isPreRollStarted = false;

    public FicheFolderFragment() {
        firstVideoStarted = false;
        playerMode = "";
        scrollListening = false;

        dailymotionVideo = null;
        video = null;
        videoUrl = "";
        folderTitle = "";

        videoHost = "";
    }

    public static FicheFolderFragment newInstance(final JVBean folder, final String screenAfter) {
        final Bundle args = createArguments(10, folder, screenAfter);
        final FicheFolderFragment fragment = new FicheFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmFolder.class;
    }

    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return Folder.class;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getDimensionIndex() {
        return 46;
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.FOLDER;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_FEATURE;
    }

    @Override
    protected int getBannerResId() {
        return R.string.game_news_banner;
    }

    @Override
    protected String getPageName() {
        return "Feature_Page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_block_no_parallax;
    }

    @Override
    protected Uri getContentUri() {
        final OpenDestination openDestination;
        // Type 53 opens the FOLDER destination and any other type opens FOLDERPAGE; both build the
        // URI from the bean id.
        if (bean.getType() == 53) {
            openDestination = OpenDestination.FOLDER;
        } else {
            openDestination = OpenDestination.FOLDERPAGE;
        }
        return openDestination.toUri(bean.getId());
    }

    @Override
    protected HashMap<String, String> buildTrackingMap() {
        final HashMap<String, String> map = super.buildTrackingMap();
        // When there is no related game, both game keys are sent as empty strings instead of being
        // left out.
        map.put("Id du jeu", bean.getRelatedGame() != null ? String.valueOf(bean.getRelatedGame().getId()) : "");
        map.put("Titre du jeu", bean.getRelatedGame() != null ? bean.getRelatedGame().getTitle() : "");
        map.put("Category", String.valueOf(bean.getCategory()));
        map.put("tag type", String.valueOf(bean.getType()));
        return map;
    }

    @Override
    protected void onReadProgress(final int progress) {
        super.onReadProgress(progress);
        // Each read-progress callback retries playback until a first video has been started.
        if (!firstVideoStarted) {
            startPlaybackIfReady();
        }
    }

    /**
     * Does nothing until the bean is loaded and the fragment is visible. If the content holds a
     * video id (anything but -1), it posts action event 5 with that id under "beanId" and sets
     * firstVideoStarted so later read progress stops retrying. Otherwise it hides and pauses the
     * shared player, when it is attached to an activity, and stops pip tracking.
     */
    private void startPlaybackIfReady() {
        if (beanLoaded && visibleToUser) {
            if (bean.extractFirstVideoIdFromContent() != -1) {
                final Bundle data = new Bundle(1);
                data.putInt("beanId", bean.extractFirstVideoIdFromContent());

                final JVActionEvent event = new JVActionEvent.Builder(5)
                        .data(data)
                        .build();

                org.greenrobot.eventbus.EventBus.getDefault().post(event);

                firstVideoStarted = true;
            } else {
                if ((playerFragment != null) && (playerFragment.isAdded()) && (getActivity() != null)) {
                    playerFragment.switchToMode("hidden");
                    playerFragment.pause();
                }

                detachScrollListener();
            }
        }
    }

    /**
     * Returns true when there is no player, because volume keeps its starting value of 0.
     */
    private boolean isPlayerMuted() {
        float volume = 0f;
        if (playerFragment != null) {
            volume = playerFragment.isMute() ? 0f : 1f;
        }
        return volume == 0f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loading = false;

        // The host activity must be a BasePlayerActivity or this cast throws; the player fragment
        // is shared with the activity rather than owned by this fragment.
        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;

        ((BasePlayerActivity) getActivity()).progressLiveData.observe(this, aFloat -> seekAndPlay(aFloat));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        playerBar = view.findViewById(R.id.playerbarContainer);
        playVideoImage = view.findViewById(R.id.imagePlayVideo);
        return view;
    }

    private void seekAndPlay(Double startingPosition) {
        // Seeks only while a video is active and this page is visible; any exception, including
        // one from a null player, is printed and swallowed.
        if (BasePlayerActivity.videoActive && visibleToUser) {
            try {
                playerFragment.seekTo(startingPosition);
                playerFragment.play();
                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sends a "close" tag only when the page is visible: a preroll tag while the preroll runs,
        // otherwise a content tag followed by stopping the metrics session. Errors are swallowed
        // so super.onDestroy still runs.
        try {
            if (visibleToUser) {
                if (isPreRollRunning) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
                    PlayerMetrics.INSTANCE.stop(adSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Called on every scroll event while listening. getLocalVisibleRect returns false when the
     * container is fully off-screen, which moves the player to pip; when the container is visible
     * again, a player in pip goes back to embed.
     */
    private void updatePipMode() {
        try {
            final Rect bounds = new Rect();
            playerContainer.getHitRect(bounds);
            if (!playerContainer.getLocalVisibleRect(bounds)) {
                if (!playerFragment.getCurrentMode().equals("pip") && !playerMode.equals("pip")) {
                    // Two off-screen scroll events are needed: the first only sets initPip and the
                    // second switches to pip and clears it.
                    if (initPip) {
                        playerMode = "pip";
                        playerFragment.switchToMode("pip");
                        initPip = false;
                    } else {
                        initPip = true;
                    }
                }
            } else {
                if (playerContainer.getLocalVisibleRect(bounds)) {
                    if (playerFragment.getCurrentMode().equals("pip")) {
                        playerMode = "embed";
                        playerFragment.switchToMode("embed");
                    } else if (playerFragment.getCurrentMode().equals("embed") && playerMode.equals("pip")) {
                        playerMode = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is also logged to Crashlytics.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int currentIndex) {
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource qualitySource) {
        return false;
    }

    @Override
    public void onSetupError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(folderTitle, "embed", "folder");
    }

    @Override
    public void onFullscreenChanged(boolean newValue) {
    }

    @Override
    public void onMuteChanged(boolean isMuted) {

    }

    /**
     * Marks a video as active for the whole activity. If the page is visible and a player video
     * has been built, it plays now; if no video is built yet, the player stays hidden until
     * onVideoLoaded.
     */
    @Override
    public void onPlayerReady() {
        BasePlayerActivity.videoActive = true;
        if (visibleToUser && dailymotionVideo != null) {
            playVideo();
        } else if (dailymotionVideo == null) {
            playerFragment.switchToMode("hidden");
        }
    }

    private void playVideo() {
        try {
            // Plays first, then binds the player to this page's container in embed mode, and only
            // then opens the metrics session for the content video.
            playerFragment.play(dailymotionVideo, false);
            playerFragment.changeModePlayerContainer("embed", playerContainer);
            playerFragment.switchToMode("embed");
            adSession = PlayerMetrics.INSTANCE.createStreaming(getContext(), video, playerFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPlayerModeChanged(String newMode) {
    }

    @Override
    public void onPlayerBarClose() {
    }

    @Override
    public boolean onPlayerModeChangeIntent(String targetMode) {
        // A request for the dedicated mode opens the full video screen at the player's current
        // position and returns true even when no video is loaded; any other target returns false.
        if (targetMode.equals("dedicated")) {
            if (video != null) {
                final double currentPosition = playerFragment.getPosition();
                ((BasePlayerActivity) getActivity()).openVideo(video, getScreen().name(), currentPosition);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onVideoNext(Video video) {
        PlayerMetrics.INSTANCE.stop(adSession);
    }

    @Override
    public void onVideoSuggestionClick(Video video) {
    }

    /**
     * Percent is currentTime times 100 divided by duration. For example, 30 s of 100 s gives 30,
     * and with a previous value of 20 this call reports "play-25".
     */
    @Override
    public void onVideoProgress(double currentTime, double duration) {

        if (bean != null && dailymotionVideo != null) {

            double currentPosititionPercent = (currentTime * 100) / duration;

            // The first progress after a pause resumes the metrics session.
            if (wasPaused) {
                PlayerMetrics.INSTANCE.play(adSession);
                wasPaused = false;
            }

            // Fallback start: below 5 percent, once the preroll is over, the content "starts" tag
            // is sent if onVideoPlay has not already sent it.
            if (currentPosititionPercent < 5.0 && !onPlayStarted) {
                if (!isPreRollRunning) {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
                    onPlayStarted = true;
                    PlayerMetrics.INSTANCE.play(adSession);
                }

            }

            String eventTodo = "";

            // The else-if chain reports at most one milestone per call. For example, going from 20
            // to 60 reports only "play-25", and because the stored value then becomes 60,
            // "play-50" is not reported afterwards.
            if (playerPositionPercent <= 25.0 && currentPosititionPercent > 25.0) {
                eventTodo = "play-25";
            } else if (playerPositionPercent <= 50.0 && currentPosititionPercent > 50.0) {
                eventTodo = "play-50";
            } else if (playerPositionPercent <= 75.0 && currentPosititionPercent > 75.0) {
                eventTodo = "play-75";
            }

            // Stored only after the comparisons, because each comparison needs the previous value.
            playerPositionPercent = currentPosititionPercent;

            if (!eventTodo.isEmpty()) {
                if (isPreRollRunning) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, eventTodo, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), eventTodo, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
                }
            }
        }
    }

    /**
     * Set by onVideoPause and cleared by the next progress callback once metrics have resumed.
     */
    private boolean wasPaused = false;

    @Override
    public void onVideoPlay() {
        if (!isPreRollRunning && !onPlayStarted) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
            onPlayStarted = true;
        }
        // Content play creates a new metrics session only when PlayerMetrics reports nothing
        // playing, then resumes or starts it.
        if (!isPreRollRunning) {
            if (!PlayerMetrics.INSTANCE.isPlaying()) {
                adSession = PlayerMetrics.INSTANCE.createStreaming(getContext(), video, playerFragment);
            }
            PlayerMetrics.INSTANCE.play(adSession);
        }
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(adSession);
        wasPaused = true;
    }

    @Override
    public void onVideoComplete() {
        // Moves the player out of pip back to embed before the "finish" tag is sent and the
        // session stopped.
        if (playerFragment.getCurrentMode().equals("pip")) {
            playerFragment.switchToMode("embed");
        }
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
        PlayerMetrics.INSTANCE.stop(adSession);
    }

    @Override
    public void onVideoError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, isPlayerMuted(), video);
    }

    @Override
    public void onPreRollComplete() {
        isPreRollRunning = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
    }

    @Override
    public void onPreRollError(com.gardenor.core.player.model.Error error) {
        isPreRollRunning = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
    }

    @Override
    public void onPreRollPause() {
    }

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
        isPreRollRunning = false;
    }

    @Override
    public void onPreRollStart() {
        // A second preroll start sends no new "starts" tag, but isPreRollRunning is set true again
        // each time.
        if (!isPreRollStarted) { // event => "starts" over 1 time => OK
            isPreRollStarted = true;
            VideoAdHelper.INSTANCE.tagPrerollEvent(folderTitle, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted());
        }
        isPreRollRunning = true;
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
    public void onPipCloseClick() {
        VideoAdHelper.INSTANCE.tagPlayerClose(folderTitle, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageSource, videoHost, isPlayerMuted(), isPreRollRunning);
    }

    @Override
    protected void setupBlocks() {
        startPlaybackIfReady();
        // Keeps the header block so that initPlayer can reach its player container.
        addBlock(embedModule = new NewsHeaderBlock(this));

        addBlock(new LoaderBlock());
        addBlock(new HtmlContentBlock()
                .setPositionRes(R.string.game_news_banner)
                .setLinkListener(new ChildrenDeepLinkInterceptor(getActivity()) {
                    @Override
                    protected JVContentBean getBean() {
                        return FicheFolderFragment.this.bean;
                    }
                }));
        addBlock(new PaginationBlock.BundlePaginationBlock<>(getArguments(), "Feature"));
        addBlock(new AuthorBlock<>());
        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));
        addBlock(new AboutGameBlock());
        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_mtf, R.string.position_banner_mtf));
        addBlock(new PremiumIncitationBlock());
        addNativeAdBlock(R.string.game_news_native);
        addBlock(new SpacingBlock<>());
        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_btf, R.string.position_banner_btf));
    }

    /**
     * On becoming visible, it retries playback, reads the title used in tags and initializes the
     * player. Because the player is shared, it rebinds the player to this page's container and
     * bar. On becoming hidden, it only stops pip tracking.
     */
    public void setUserVisible(boolean visitedToUser) {

        this.visibleToUser = visitedToUser;
        if (visibleToUser) {
            startPlaybackIfReady();
            // Requires the bean to be set, or this throws.
            folderTitle = bean.getTitle();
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
            detachScrollListener();
        }
    }

    /**
     * Skipped while the static fullscreenActive flag is already true; after a successful init the
     * flag is set true, and it is set false when the header has no container. If the activity has
     * no player yet, a Dailymotion player is created and stored on the activity so other pages
     * reuse it. The config starts in embed mode, muted, with autoplay.
     */
    public void initPlayer() {
        try {
            //on récupere le container video
            playerContainer = embedModule.playerContainer;
            if (!BasePlayerActivity.fullscreenActive) {
                if (playerContainer != null) {
                    //on initialise le player video
                    VideoAdHelper.INSTANCE.tagPlayerStart(folderTitle, "embed", pageSource);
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
                            .build(), this, getActivity().getSupportFragmentManager()
                    );

                    //indiquer que la video va tourner
                    BasePlayerActivity.fullscreenActive = true;
                } else {
                    //pas de container video
                    BasePlayerActivity.fullscreenActive = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only unregisters the listener; scrollListener keeps its value, and clearing scrollListening
     * lets attachScrollListener register a new one.
     */
    public void detachScrollListener() {
        if (scrollListener != null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListening = false;
        }
    }

    private void attachScrollListener() {
        // The guard prevents registering the listener twice.
        if (!scrollListening) {
            scrollListener = this::updatePipMode;
            contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            scrollListening = true;
        }
    }

    @Subscribe
    public final void onVideoLoaded(final com.quabezo.models.api.videos.Video video) {

        this.video = video;
        if (getContext() != null) {
            videoUrl = video.getAppropriateVideoUrl(PremiumManager.getInstance(getContext()).getVideoQuality());
        }
        try {
            URL videoURL = new URL(videoUrl);
            videoHost = videoURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        attachScrollListener();
        this.video.setTargeting(bean.getTargeting());

        // With a Dailymotion id, it builds the player video with a preroll ad URL. Without one, it
        // shows the play image that opens the video screen, stops pip tracking, hides the bar and
        // stops and hides the player.
        if (!this.video.getDailymotionId().isEmpty()) {
            Log.d("pbswipelecture", "dailyID OK pour " + bean.getTitle());
            dailymotionVideo = new Video(video.getTitle(),
                    "",
                    Long.valueOf(video.getDuration()),
                    this.video.getDailymotionId(),
                    video.getImageUrl(),
                    VideoAdHelper.INSTANCE.buildAdUrl(getContext(), R.string.video_news_dfp_preroll_url_daily, bean, this.video), null);
        } else {
            Log.d("pbswipelecture", "pas de daily ID pour " + bean.getTitle());
            playVideoImage.setVisibility(View.VISIBLE);
            playVideoImage.setOnClickListener(view -> openVideoDetail(view));
            detachScrollListener();
            playerBar.hide();
            if (playerFragment != null) {
                playerFragment.stop();
                playerFragment.switchToMode("hidden");
            }
        }

        // Plays right away only if the player has already reported ready; otherwise onPlayerReady
        // starts playback.
        if (visibleToUser && BasePlayerActivity.videoActive && !this.video.getDailymotionId().isEmpty()) {
            playVideo();
        }


    }

    /**
     * Opens the video screen from the start, position 0.
     */
    private void openVideoDetail(View view) {
        ((BasePlayerActivity) getActivity()).openVideo(video, getScreen().name(), 0);
    }
}

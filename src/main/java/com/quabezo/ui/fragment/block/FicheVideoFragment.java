/*
 * Shows a news article whose header embeds a video, and drives the player held by the hosting
 * BasePlayerActivity. onCreate builds the player's video model and listens for progress published
 * by the activity. setEmbedActive(true) then sets up the embed player against the header block's
 * container, and the player's onPlayerReady callback starts the preroll and playback. The other
 * listener callbacks turn player events into ad and content tags through VideoAdHelper and into
 * streaming measurement through PlayerMetrics. preRollActive decides which of the two an event
 * counts for, while static flags on BasePlayerActivity gate seeking and re-initialisation.
 */
package com.quabezo.ui.fragment.block;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import player.api.StreamingTag;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.realm.premium.content.RealmNews;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.BasePlayerActivity;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.player.PlayerEventsListener;
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.gardenor.core.player.model.PlayerConfig;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.view.PlayerBarView;
import com.gardenor.core.player.view.PlayerContainerView;

import io.realm.RealmModel;

import app.support.PlayerMetrics;
import app.support.VideoAdHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import deeplink.OpenDestination;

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

public class FicheVideoFragment extends FicheArticleFragment<Video> implements PlayerEventsListener {
    /**
     * Header block created in setupBlocks; initEmbedPlayer reads its playerContainer, so the embed
     * cannot be set up before the blocks exist.
     */
    private NewsHeaderBlock blockHolder;
    /**
     * Copy of the activity's player reference, taken in onCreate and refreshed when
     * initEmbedPlayer has to create a player.
     */
    private PlayerFragment playerFragment;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Written only by setEmbedActive; it gates seeking, the preroll start in onPlayerReady and
     * close tagging in onDestroy.
     */
    private boolean embedActive;
    PlayerContainerView playerContainer = null;
    private boolean scrollAttached = false;
    private com.gardenor.core.player.model.Video playerVideo = null;
    private PlayerBarView playerBarView;
    private String videoTitle = "";
    /**
     * Starts true, so play and progress events count as preroll until a preroll skip, completion
     * or error callback clears it.
     */
    private boolean preRollActive = true;
    private StreamingTag playbackTracker;
    /**
     * Percentage from the previous onVideoProgress call, used to detect when playback crosses 25,
     * 50 or 75.
     */
    public double lastProgressPercent = 0;
    /**
     * Set by onVideoPause so that the next progress callback resumes the streaming tracker.
     */
    private boolean wasPaused = false;
    /**
     * Keeps the content 'starts' tag to one send, whether onVideoPlay or early progress sends it.
     */
    private boolean startTracked = false;
    private String videoUrl = "";
    private final String analyticsSource = "news";
    /**
     * Host of the chosen video URL, sent with preroll tags; it stays empty if the URL cannot be
     * parsed.
     */
    private String videoHost = "";

    @Override
    protected Class<? extends JVBean> getBeanClass() {
        return News.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setParallaxEnabled(false);

        // Builds playerVideo first, because onPlayerReady treats a null playerVideo as nothing to
        // play and hides the player.
        loadVideoData();
        playerFragment = ((BasePlayerActivity)getActivity()).playerFragment;

        ((BasePlayerActivity)getActivity()).progress.observe(this, p -> {
            // Progress from the activity takes effect only under the conditions checked in
            // seekIfReady.
            seekIfReady(p);
        });
    }

    private void loadVideoData(){
        if (getContext() != null){
            // Picks the URL for the user's chosen quality; without a context videoUrl stays empty.
            videoUrl = bean.getAppropriateVideoUrl(PremiumManager.getInstance(getContext()).getVideoQuality());
        }

        // An unparseable URL leaves videoHost unchanged, and the exception is only printed.
        try {
            videoHost = new URL(videoUrl).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        bean.setTargeting(bean.getTargeting());
        // Player-side model of the article: title, duration, per-quality URLs, image and a preroll
        // ad URL built from the news preroll resource.
        playerVideo = new com.gardenor.core.player.model.Video(bean.getTitle(), "", Long.valueOf(bean.getDuration()), bean.getQualitiesAndUrl(getContext()),
                bean.getImageUrl(), "", VideoAdHelper.INSTANCE.buildPlayerPrerollUrl(getContext(), bean, R.string.video_news_dfp_preroll_url, true), null);
    }

    private boolean isMuted(){
        // A missing player is reported as muted.
        return playerFragment == null || playerFragment.isMute();
    }

    private void seekIfReady(Double progress){
        // videoActive is set in onPlayerReady, so progress that arrives before the player is ready
        // is dropped rather than queued.
        if (BasePlayerActivity.videoActive && embedActive) {
            try {
                // Unlike seekTo, this resumes playback after seeking; any player exception is
                // printed and swallowed.
                playerFragment.seekTo(progress);
                playerFragment.play();
                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_block_no_parallax;
    }

    public static FicheVideoFragment newInstance(JVBean bean, String selectedMachine) {
        Bundle args = FicheBlockFragment.createArguments(3, bean, selectedMachine);
        FicheVideoFragment fragment = new FicheVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startPreRoll(){
        try{
            // Tags the VAST ad call before loading the video, then binds the player to the header
            // container in embed mode and starts it.
            VideoAdHelper.INSTANCE.tagCallsVast(videoTitle, playerVideo.getPreRollUrl(), VideoAdHelper.INSTANCE.getPlayerMode(playerFragment),
                    analyticsSource);

            playerFragment.play(playerVideo, false);

            playerFragment.changeModePlayerContainer("embed", playerContainer);
            playerFragment.switchToMode("embed");
            playerFragment.play();

            // This tracker is stopped on completion, on the next video or in onDestroy.
            playbackTracker = PlayerMetrics.INSTANCE.createStreaming(getContext(), bean, playerFragment);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmNews.class;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_NEWS;
    }

    public void seekTo(double position){
        // Seeks only while the embed is active, and does not call play.
        if (embedActive) {
            playerFragment.seekTo(position);
            PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
        }
    }

    public void initEmbedPlayer(){
        try {
            // If setupBlocks has not run, blockHolder is null; the exception is caught below and
            // its message logged to Crashlytics.
            playerContainer = blockHolder.playerContainer;

            // fullscreenActive works as an already-initialised flag here: it becomes true after
            // initPlayer, so later calls skip set-up until it is cleared.
            if (!BasePlayerActivity.fullscreenActive) {
                if (playerContainer != null){
                    VideoAdHelper.INSTANCE.tagPlayerStart(videoTitle, "embed", analyticsSource);

                    // With no player on the activity, one is created and stored back there so the
                    // activity and this fragment use the same instance.
                    if (playerFragment == null) {
                        ((BasePlayerActivity)getActivity()).playerFragment = new DailymotionPlayerFragment();
                        playerFragment = ((BasePlayerActivity)getActivity()).playerFragment;
                    }

                    // Starts in embed mode, autoplays muted and unmutes when opened in the
                    // dedicated view.
                    PlayerConfig playerConfig = new PlayerConfig.Builder().setStartingMode("embed")
                            .setAutoPlay(true).setMuteAtStart(true).setUnMuteOnDedicatedOpen(true)
                            .hasVideoList(false, false).setEmbedView(playerContainer).build();

                    // Registers this fragment as the listener, which is how onPlayerReady is later
                    // reached and the preroll started.
                    playerFragment.initPlayer(playerConfig, this, getActivity().getSupportFragmentManager());
                    BasePlayerActivity.fullscreenActive = true;
                } else {
                    BasePlayerActivity.fullscreenActive = false;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public void setEmbedActive(boolean embedActive) {
        this.embedActive = embedActive;

        if (embedActive) {
            // The title is captured only here, so tags sent before activation carry an empty
            // title.
            videoTitle = bean.getTitle();
            initEmbedPlayer();
            // Rebinds the container and the player bar on each activation, including when
            // initEmbedPlayer skipped set-up because the flag was already true.
            if (playerFragment != null){
                if (playerContainer != null) {
                    playerFragment.changeModePlayerContainer("embed", playerContainer);
                }

                if (playerBarView != null ) {
                    playerFragment.changePlayerBar(playerBarView);
                }
            }

        } else {
            removeScrollListener();
        }
    }

    public void removeScrollListener(){
        // Does nothing when no scroll listener has been set.
        if (scrollChangedListener != null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollAttached = false;
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, Bundle args){
        super.onFragmentResult(requestCode, args);
        if (requestCode == BasePlayerActivity.VIDEO_REQUEST_CODE){
            // -1 marks a result with no position; for example, a returned playerProgress of 42
            // seeks the embed to 42.0.
            final int progress = args.getInt("playerProgress", -1);
            if (progress != -1){
                seekTo(args.getInt("playerProgress", 0));
            }
        }
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getDimensionIndex(){
        return 43;
    }

    @Override
    protected HashMap<String, String> buildTrackingMap() {
        HashMap<String, String> tagging = super.buildTrackingMap();
        // Game fields are added only for news tied to a game; otherwise the parent's map is
        // returned as built.
        if (bean.getRelatedGame() != null) {
            tagging.put("Id du jeu", String.valueOf(bean.getRelatedGame().getId()));
            tagging.put("Titre du jeu", bean.getRelatedGame().getTitle());
            tagging.put("tag type", String.valueOf(bean.getType()));
        }
        return tagging;
    }

    @Override
    protected Uri getContentUri() {
        return OpenDestination.NEWS.toUri(bean.getId());
    }

    @Override
    protected void setupBlocks() {
        // Kept in a field because initEmbedPlayer reads the player container from this header;
        // blocks display in the order they are added.
        this.blockHolder = new NewsHeaderBlock(this);
        // Header
        addBlock(blockHolder);

        // On ajoute ici le loader
        addBlock(new LoaderBlock());

        // Sponsored mentions with indexes 0 and 1 sit on either side of the HTML content.
        addBlock(new SponsoredMentionBlock<>(0));

        // Contenu
        addBlock(new HtmlContentBlock().setPositionRes(R.string.game_news_banner));

        addBlock(new SponsoredMentionBlock<>(1));

        // Pagination
        addBlock(new PaginationBlock.BundlePaginationBlock<>(getArguments(), "Feature"));

        // Author
        addBlock(new AuthorBlock<>());

        // A propos du jeu
        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));
        addBlock(new AboutGameBlock());

        // Situation belle mtf
        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_mtf, R.string.position_banner_mtf));

        // Niv premium
        addBlock(new PremiumIncitationBlock());

        // Situation btf
        addNativeAdBlock(R.string.game_news_native);
        addCommentBlocks();
        addRelatedNewsBlocks(R.string.game_news_native);

        addBlock(new BannerAdBlock(R.string.game_news_banner, R.string.position_rectangle_btf, R.string.position_banner_btf));
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.NEWS;
    }

    @Override
    protected int getBannerResId() {
        return R.string.game_news_banner;
    }

    @Override
    protected String getPageName() {
        return "News_Page";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up once super has inflated the layout; setEmbedActive hands it to the player when
        // it is present.
        playerBarView = view.findViewById(R.id.playerbarContainer);
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Tags a close only for an active embed: a preroll close while the ad runs, otherwise
            // a content close plus stopping the tracker; failures are only printed.
            if (embedActive) {
                if (preRollActive) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
                } else {
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource,
                            isMuted(), bean);
                    PlayerMetrics.INSTANCE.stop(playbackTracker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPlayerModeChanged(String newMode) {}

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {}

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int currentIndex) { return false; }

    @Override
    public boolean onQualityChanged(QualitySource quality) { return false; }

    @Override
    public void onPreRollStart() {
        // Marks the preroll as running so progress milestones go to preroll tags.
        preRollActive = true;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
    }

    @Override
    public void onPreRollPause() {}

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
        preRollActive = false;
    }

    @Override
    public void onPreRollComplete() {
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
    }

    @Override
    public void onPreRollError(com.gardenor.core.player.model.Error error) {
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
    }

    @Override
    public void onVideoComplete() {
        // Leaves picture-in-picture by returning to embed mode once the video ends.
        if (playerFragment.getCurrentMode().equals("pip") ) {
            playerFragment.switchToMode("embed");
        }

        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource,
                isMuted(), bean);
        PlayerMetrics.INSTANCE.stop(playbackTracker);
    }

    @Override
    public void onVideoNext(com.gardenor.core.player.model.Video video) {
        PlayerMetrics.INSTANCE.stop(playbackTracker);
    }

    @Override
    public void onVideoSuggestionClick(com.gardenor.core.player.model.Video video) {}

    @Override
    public void onVideoPlay() {
        // Content start is tagged only after the preroll is over and only once per fragment.
        if (!preRollActive && !startTracked) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource,
                    isMuted(), bean);
            startTracked = true;
        }

        if (!preRollActive) {
            // A new streaming tracker is created only when PlayerMetrics reports that nothing is
            // playing.
            if (!PlayerMetrics.INSTANCE.isPlaying()) {
                playbackTracker = PlayerMetrics.INSTANCE.createStreaming(getContext(), bean, playerFragment);
            }

            PlayerMetrics.INSTANCE.play(playbackTracker);
        }
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(playbackTracker);
        wasPaused = true;
    }

    @Override
    public void onVideoError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource,
                isMuted(), bean);
    }

    @Override
    public void onSetupError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(videoTitle,"embed", analyticsSource);
    }

    @Override
    public void onPlayerBarClose() {}

    @Override
    public void onPlayerReady() {
        // Marks the player ready for seekIfReady; the flag is static on the activity.
        BasePlayerActivity.videoActive = true;

        // With a video and an active embed the preroll starts; with no video the player is hidden;
        // with a video but an inactive embed, nothing happens.
        if (embedActive && playerVideo != null) {
            startPreRoll();
        } else if (playerVideo == null) {
            playerFragment.switchToMode("hidden");
        }
    }

    @Override
    public void onVideoProgress(double position, double duration) {
        if (bean != null) {
            if (playerVideo != null){
                // The first progress after a pause resumes the streaming tracker.
                if (wasPaused) {
                    PlayerMetrics.INSTANCE.play(playbackTracker);
                    wasPaused = false;
                }

                // For example, position 30 of duration 120 gives 25.0; a zero duration gives
                // Infinity, or NaN when the position is also zero.
                double percentage = (100 * position) / duration;

                // Also tags content start from progress if it is still untagged, but only within
                // the first 5 percent.
                if (percentage < 5 && !startTracked && !preRollActive){
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource, isMuted(), bean);
                    startTracked = true;
                    PlayerMetrics.INSTANCE.play(playbackTracker);
                }

                // At most one milestone fires per call, namely the first threshold crossed upward
                // since the last call: for example, 24 then 26 gives play-25. Seeking back below a
                // threshold lets it fire again.
                String action = "";

                //Checking percentage progress
                if (lastProgressPercent <= 25 && percentage > 25){
                    action = "play-25";
                } else if (lastProgressPercent <= 50 && percentage > 50){
                    action = "play-50";
                } else if (lastProgressPercent <= 75 && percentage > 75){
                    action = "play-75";
                }

                //Storing current progress
                lastProgressPercent = percentage;

                //Tagging
                if (!action.isEmpty()){
                    // Milestones go to preroll tags while the preroll runs and to content tags
                    // after it.
                    if (preRollActive){
                        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, action, VideoAdHelper.INSTANCE
                                .getPlayerMode(playerFragment), analyticsSource, videoHost, isMuted());
                    } else {
                        VideoAdHelper.INSTANCE.tagVideoContent(getContext(), action, VideoAdHelper.INSTANCE
                                .getPlayerMode(playerFragment), analyticsSource, isMuted(), bean);
                    }
                }
            }
        }
    }

    @Override
    public boolean onPlayerModeChangeIntent(String mode) {
        // A dedicated-mode request is handled here by opening the activity's video screen at the
        // current position, and true reports it as handled; other modes return false.
        if (mode.equals("dedicated")) {
            if (bean != null) {
                double progress = playerFragment.getPosition();
                ((BasePlayerActivity)getActivity()).openVideo(bean, getScreen().name(), progress);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPipCloseClick() {
        // The close tag also reports whether the preroll was still running.
        VideoAdHelper.INSTANCE.tagPlayerClose(videoTitle, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), analyticsSource,
                videoHost, isMuted(), preRollActive);
    }

    @Override
    public void onPostRollPreviewShow(int index) {}

    @Override
    public void onPostRollStart(int index) {}

    @Override
    public void onPostRollPause(int index) {}

    @Override
    public void onPostRollClose(int index) {}

    @Override
    public void onPostRollComplete(int index) {}

    @Override
    public void onPostRollClick(int index) {}

    @Override
    public void onPostRollError(int index, com.gardenor.core.player.model.Error error) {}

    @Override
    public void onMuteChanged(boolean isMuted) {}
}

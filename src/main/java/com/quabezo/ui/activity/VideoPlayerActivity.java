/*
 * Plays one video from the "bean" extra, whether an offline download, a Dailymotion id or stream
 * URLs, and tags ad and content milestones for analytics. onCreate picks the case. An offline
 * download loads its local file from Realm and builds the player at once. A video with stream URLs
 * and targeting goes through handleTargeting. Any other video posts a load action, and a Video
 * delivered to onVideoLoaded sets up the player. The player fragment calls back through
 * PlayerEventsListener: onPlayerReady sets playerReady and starts playback, which chooses the ad
 * tag, seeks when a start position was given and opens a metrics session. On back, or on a pip or
 * hidden mode request, the caller receives the position, the pip choice and the mute flag.
 */
package com.quabezo.ui.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.PremiumInterstitialActivity;
import app.support.PlayerMetrics;
import app.support.VideoAdHelper;

import com.quabezo.R;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.ui.fragment.premium.DownloadedVideosFragment;
import com.quabezo.ui.fragment.video.VideoAdditionalFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.player.PlayerEventsListener;
import com.gardenor.core.player.PlayerFragment;
import com.gardenor.core.player.dailymotion.DailymotionPlayerFragment;
import com.gardenor.core.player.exoplayer.ExoPlayerFragment;
import com.gardenor.core.player.model.Error;
import com.gardenor.core.player.model.PlayerConfig;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.model.Video;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.util.collection.IterUtil;

import deeplink.Navigator;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import player.api.StreamingTag;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends PremiumInterstitialActivity implements PlayerEventsListener {
    /**
     * -1 means no "whereToStart" extra was given. Playback then begins with a preroll ad tag and a
     * new streaming session; any other value resumes at that position.
     */
    private static final int WHERE_TO_START_DEFAULT_VALUE = -1;

    /**
     * Static, so it is shared by every instance. Each startPlayback adds the current id, and
     * finishWithResult empties the list.
     */
    public static final List<Integer> watchedVideoIds = new ArrayList<Integer>();
    /**
     * Set only for offline downloads and points at the local file. When set, it is played in
     * preference to a Dailymotion or stream video.
     */
    private Video prerollVideo;
    /**
     * Set in onPlayerReady. Until then startPlayback builds the video but does not call play.
     */
    private boolean playerReady;

    private PlayerFragment playerFragment;
    private StreamingTag analyticsSession;
    private com.quabezo.models.api.videos.Video video;
    private int videoId;
    /**
     * Opened in onCreate and closed in onDestroy; the live offlineBeans results depend on it
     * staying open.
     */
    protected Realm realm2;

    private RealmResults<OfflineBean> offlineBeans;

    private double startPosition = WHERE_TO_START_DEFAULT_VALUE;
    private boolean tvMode;

    private String videoTitle = "";
    private final String contentType = "video";
    private String host = "";
    /**
     * Becomes false when resuming from a position. It decides whether quartile tags go out as
     * preroll or content events, and it gates the content start tag.
     */
    private boolean playFromStart = true;
    /**
     * Percent reached at the previous progress callback. A quartile tag fires when progress
     * crosses 25, 50 or 75 from at or below it.
     */
    public double lastPercent = 0;
    public double playbackProgress = 0;

    private boolean startEventSent = false;
    private boolean prerollStartSent = false;
    /**
     * True once the additional fragment is added. The container is shown after the preroll ends,
     * errors or is skipped, or at once when resuming.
     */
    private boolean containerVisible = false;
    private boolean paused = false;

    /**
     * Opens TVPlayerActivity under the television UI mode and this activity otherwise, with the
     * "bean" and "From" extras that onCreate reads.
     */
    public static Intent createIntent(Context context, com.quabezo.models.api.videos.Video video, String from) {
        boolean tvMode = false;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tvMode = true;
        }
        Intent intent = tvMode ? new Intent(context, TVPlayerActivity.class): new Intent(context, VideoPlayerActivity.class);

        intent.putExtra("bean", video);
        intent.putExtra("From", from);

        return intent;
    }

    private void setupPlayer() {

        // A non-empty Dailymotion id selects the Dailymotion player and anything else selects
        // ExoPlayer. isEmpty is called on the id directly, so it must be non-null.
        if(!video.getDailymotionId().isEmpty()){
            playerFragment = new DailymotionPlayerFragment();
        }else {
            playerFragment = new ExoPlayerFragment();
        }

        // Starts in dedicated mode on the playerView container: autoplaying muted, unmuting when
        // dedicated view opens, with no video list or playlist.
        playerFragment.initPlayer(new PlayerConfig.Builder()
                        .setStartingMode("dedicated")
                        .setAutoPlay(true)
                        .setMuteAtStart(true)
                        .setUnMuteOnDedicatedOpen(true)
                        .hasVideoList(false, false)
                        .setDedicatedView((PlayerContainerView) findViewById(R.id.playerView))
                        .setMediametrieEnabled(false)
                        .disablePlaylist()
                        .build(),
                this,
                getSupportFragmentManager()
        );
    }

    private boolean isMuted() {
        // A missing player counts as muted.
        return playerFragment == null || playerFragment.isMute();
    }

    private void startPlayback() {
        String adTagUrl = null;

        // A preroll ad tag is built only for a fresh start; a resume skips the ad and shows the
        // container right away.
        if (startPosition == WHERE_TO_START_DEFAULT_VALUE) {
            if (video != null && !video.getDailymotionId().isEmpty()) {
                adTagUrl = VideoAdHelper.INSTANCE.buildAdUrl(this, R.string.video_player_dfp_preroll_url_daily, video, video);
            } else {
                adTagUrl = VideoAdHelper.INSTANCE.buildPlayerPrerollUrl(this, video, R.string.video_player_dfp_preroll_url, true);
            }
        } else {
            updateContainerVisibility();
        }

        // Order of choice: the local preroll file, then the Dailymotion id, then stream URLs. If
        // none applies, nothing is played.
        if (prerollVideo != null) {
            if (playerReady){
                playerFragment.play(prerollVideo, false);
            }
        } else if (video != null && !video.getDailymotionId().isEmpty()) {
            final Video dailymotionVideo = new Video(
                    video.getTitle(),
                    "",
                    Long.valueOf(video.getDuration()),
                    video.getDailymotionId(),
                    video.getImageUrl(),
                    adTagUrl,
                    null);
            if (playerReady) {
                playerFragment.play(dailymotionVideo, false);
            }
        } else {
            if (video != null && video.getVideosUrl() != null && !video.getVideosUrl().isEmpty()) {
                final Video streamVideo = new Video(
                        video.getTitle(),
                        "",
                        Long.valueOf(video.getDuration()),
                        video.getQualitiesAndUrl(this),
                        video.getImageUrl(),
                        "",
                        adTagUrl,
                        null);
                if (playerReady) {
                    playerFragment.play(streamVideo, false);
                }
            }
        }
        // A resume seeks to the saved position and reuses the existing metrics playback, while a
        // fresh start creates a new streaming session.
        if(startPosition != -1){
            playerFragment.seekTo(startPosition);
            playFromStart = false;
            PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
            analyticsSession = PlayerMetrics.INSTANCE.getPlayback();
        }
        else {
            analyticsSession = PlayerMetrics.INSTANCE.createStreaming(this, video, playerFragment);
        }

        // The id is recorded even when playerReady was false and nothing was played yet.
        watchedVideoIds.add(video.getId());
    }


    /**
     * Sends the result under BasePlayerActivity.RESULT_PLAYER_PROGRESS. "hadSound" carries the
     * value of isMuted(), so true means muted or no player.
     */
    private void finishWithResult(boolean pipClicked) {
        Log.d("comebackplayer", "send playerprogress");
        //envoie les données de lecture à l'appelant
        Intent returnIntent = new Intent();
        returnIntent.putExtra("playerProgress", playbackProgress);
        returnIntent.putExtra("pipClicked", pipClicked);
        returnIntent.putExtra("hadSound", isMuted());
        if(video != null){
            returnIntent.putExtra("beanId", video.getId());
        }
        setResult(BasePlayerActivity.RESULT_PLAYER_PROGRESS, returnIntent);
        watchedVideoIds.clear();
        finish();
    }

    private void updateContainerVisibility() {
        // The catch covers a layout without R.id.container, where findViewById returns null.
        try {
            if (containerVisible) {
                findViewById(R.id.container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.container).setVisibility(View.GONE);
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    public static void start(Context context, com.quabezo.models.api.videos.Video video, String from) {
        if (context == null) {
            return;
        }
        final Intent intent = createIntent(context, video, from);
        context.startActivity(intent);
    }

    private void handleTargeting(com.quabezo.models.api.videos.Video beanToTest) {
        // Only offline videos and videos with an mp4 source stay in this player
        boolean keepOpen = false;
        if (beanToTest != null) {
            if (beanToTest instanceof RealmVideo.Wrapper || beanToTest.hasMp4Video()) {
                keepOpen = true;
            } else if (!IterUtil.isEmpty(beanToTest.getVideosUrl())
                    && beanToTest.getVideosUrl().get(0) != null
                    && !TextUtils.isEmpty(beanToTest.getVideosUrl().get(0).getUrl())) {
                // A non-mp4 stream whose first URL is set is opened through Navigator, and this
                // activity still finishes below.
                Navigator.openVideoUrl(this, beanToTest.getVideosUrl().get(0).getUrl(), getIntent().getStringExtra("From"));
            }
        }
        if (!keepOpen) {
            finish();
        }
    }

    /**
     * No panel on TV or without a video. A download with other downloads in offlineBeans gets the
     * downloads list, a non-content video gets none, and any other video gets the details panel.
     */
    public Fragment getAdditionalFragment() {
        if (tvMode || video == null) {
            return null;
        }

        if (video instanceof RealmVideo.Wrapper && !IterUtil.isEmpty(offlineBeans)) {
            return DownloadedVideosFragment.newInstance(videoId, getIntent().getStringExtra("From"));
        }

        if (!video.isContent()) {
            return null;
        }

        return VideoAdditionalFragment.newInstance(video, getIntent().getStringExtra("From"));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity closes.
        finishWithResult(false);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Hides the panel in landscape and shows it in portrait, regardless of
            // containerVisible.
            findViewById(R.id.container).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE: View.VISIBLE);
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        realm2 = Realm.getDefaultInstance();

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        tvMode = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        if (getIntent() != null) {
            // Falls back to -1 when the extra is absent.
            startPosition = getIntent().getDoubleExtra("whereToStart", WHERE_TO_START_DEFAULT_VALUE);
        }

        if (getIntent() != null && getIntent().hasExtra("bean")) {
            Parcelable bean = getIntent().getParcelableExtra("bean");

            if (bean instanceof com.quabezo.models.api.videos.Video) {
                video = (com.quabezo.models.api.videos.Video) bean;

                if (video instanceof RealmVideo.Wrapper) {
                    // Other downloads with status 1 and category 13, excluding this video, newest
                    // first. A non-empty result selects the downloads panel.
                    offlineBeans = realm2.where(OfflineBean.class).equalTo("mStatus", 1).equalTo("mCategory", 13).notEqualTo("mId", video.getId()).isNotNull("mVideo").sort("mTimestamp", Sort.DESCENDING).findAll();
                    videoId = video.getId();
                    // The newest record for this id with a stored video supplies the local file.
                    // findFirst returns null when nothing matches.
                    RealmVideo videoOffline = realm2.where(OfflineBean.class).equalTo("mStatus", 1).equalTo("mId", video.getId()).isNotNull("mVideo").sort("mTimestamp", Sort.DESCENDING).findFirst().getVideo();
                    // The file path becomes a file URI so the player reads the download locally.
                    // It has no ad tag.
                    prerollVideo = new Video(videoOffline.getTitle(), "", Long.valueOf(videoOffline.getDuration()), Uri.fromFile(new File(videoOffline.getFilePath())).toString(), videoOffline.getImageUrl(), null, null);
                    TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Offline_Video_Read").tag();
                    findViewById(R.id.container).setVisibility(View.GONE);
                    setupPlayer();
                } else if (!IterUtil.isEmpty(video.getVideosUrl()) && video.hasTargeting()) {
                    handleTargeting(video);
                    this.video = video;
                    setupPlayer();
                } else {
                    // Asks for the full video by id with action 5. The loaded video arrives
                    // through onVideoLoaded.
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("beanId", video.getId());
                    JVActionEvent event = new JVActionEvent.Builder(5).data(bundle).build();
                    EventBus.getDefault().post(event);
                }
            }
        }

        try {
            // Title and host feed the analytics tags. The catch also covers a null video or a bad
            // URL, leaving whatever was set so far.
            videoTitle = video.getTitle();
            host = new URL(video.getAppropriateVideoUrl(PremiumManager.getInstance(this).getVideoQuality())).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Fragment additionalFragment = getAdditionalFragment();
        if (additionalFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, additionalFragment).commit();
            // Keeps the panel hidden until the preroll finishes, unless playback resumes.
            containerVisible =  true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors startPlayback: a resumed session is paused, while a fresh one is stopped.
        if (startPosition != -1) {
            PlayerMetrics.INSTANCE.pause(analyticsSession);
        }
        else {
            PlayerMetrics.INSTANCE.stop(analyticsSession);
        }
        // Also releases the live offlineBeans results.
        realm2.close();
    }

    @Override
    public void onPipCloseClick() {
        VideoAdHelper.INSTANCE.tagPlayerClose(videoTitle, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted(), playFromStart);
    }

    @Override
    public boolean onPlayerModeChangeIntent(String mode) {
        // Both pip and hidden end this screen with a result, and only pip sets pipClicked. Other
        // modes return false.
        if (mode.equals("pip") || mode.equals("hidden")) {
            finishWithResult(mode.equals("pip"));
            return true;
        }
        return false;
    }

    @Override
    public void onPlayerReady() {
        playerReady = true;
        startPlayback();
    }

    @Override
    public void onPlayerModeChanged(String mode) {
        // unused
    }

    @Override
    public void onPreRollStart() {
        // A preroll means playback started from zero, so later quartile tags are sent as preroll
        // events.
        playFromStart = true;
        // The preroll start tag is sent at most once per activity.
        if (!prerollStartSent) {
            VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted());
            prerollStartSent = true;
        }
    }

    @Override
    public void onPreRollPause() {
        // unused
    }

    @Override
    public void onPreRollComplete() {
        updateContainerVisibility();
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted());
    }

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted());
        updateContainerVisibility();
    }

    @Override
    public void onPreRollError(Error error) {
        updateContainerVisibility();
        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted());
    }

    @Override
    public void onPostRollPause(int index) {
        // unused
    }

    @Override
    public void onPostRollStart(int index) {
        // unused
    }

    @Override
    public void onPostRollComplete(int index) {
        // unused
    }

    @Override
    public void onPostRollPreviewShow(int index) {
        // unused
    }

    @Override
    public void onPostRollError(int index, Error errorCode) {
        // unused
    }

    @Override
    public void onPostRollClose(int index) {
        // unused
    }

    @Override
    public void onPostRollClick(int index) {
        // unused
    }

    @Override
    public void onPlayerBarClose() {
        // unused
    }

    @Override
    public void onVideoPlay() {
        // For a resumed video, the first play event sends the content start tag once and starts
        // metrics.
        if(!playFromStart && !startEventSent){
            VideoAdHelper.INSTANCE.tagVideoContent(this, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, isMuted(), video);
            startEventSent = true;
            PlayerMetrics.INSTANCE.play(analyticsSession);
        }
    }

    @Override
    public void onVideoProgress(double currentPosition, double duration) {
            if(video != null) {
                // The first progress after onVideoPause restarts metrics.
                if(paused){
                    PlayerMetrics.INSTANCE.play(analyticsSession);
                    paused = false;
                }
                playbackProgress = currentPosition;
                // Example: 30 s into 120 s gives 25.0, which is not above 25, so no tag fires; at
                // 31 s it is 25.8 with lastPercent 25.0, so play-25 fires.
                double percent = (currentPosition * 100) / duration;
                // Second route to the same start tag, limited to the first 5% of a resumed video;
                // startEventSent keeps it to one send.
                if(percent < 5 && !startEventSent && !playFromStart){
                    VideoAdHelper.INSTANCE.tagVideoContent(this, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, isMuted(), video);
                    startEventSent = true;
                    PlayerMetrics.INSTANCE.play(analyticsSession);
                    Log.d("mediametrie", "event : play");
                }
                boolean tag = false;
                String durationTag = "";
                // One tag per callback at most. A jump from 10 to 60 sends only play-25, and
                // because lastPercent becomes 60, play-50 is not sent afterwards.
                if (lastPercent <= 25 && percent > 25) {
                    tag = true;
                    durationTag = "play-25";
                } else if (lastPercent <= 50 && percent > 50) {
                    tag = true;
                    durationTag = "play-50";
                } else if (lastPercent <= 75 && percent > 75) {
                    tag = true;
                    durationTag = "play-75";
                }
                lastPercent = percent;
                if(tag){
                    if(playFromStart) {
                        VideoAdHelper.INSTANCE.tagPrerollEvent(videoTitle, durationTag, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, host, isMuted());
                    }else{
                        VideoAdHelper.INSTANCE.tagVideoContent(this, durationTag, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, isMuted(), video);
                    }
                }
            }
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(analyticsSession);
        paused = true;
    }

    @Override
    public void onVideoNext(Video video) {
        PlayerMetrics.INSTANCE.stop(analyticsSession);
    }

    @Override
    public void onVideoComplete() {
        VideoAdHelper.INSTANCE.tagVideoContent(this, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, isMuted(), video);
        PlayerMetrics.INSTANCE.stop(analyticsSession);
        // When nextVideo holds a video, it starts with from "video" and this screen finishes;
        // otherwise the player stays open.
        if(nextVideo != null){
            start(this, nextVideo, "video");
            finish();
        }
    }

    @Override
    public void onVideoSuggestionClick(Video videoClicked) {
        // unused
    }

    @Override
    public void onVideoError(Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(this, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), contentType, isMuted(), video);
    }

    @Override
    public void onSetupError(Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(videoTitle, "embed", contentType);
    }

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int selectedIndex) {
        // Non-premium users get the premium modal and a true return; premium users get false.
        if(!PremiumManager.getInstance(this).isPremium()){
            PremiumModalActivity.start(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource quality) {
        return false;
    }

    @Override
    public void onMuteChanged(boolean isMute) {
        // unused
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // unused
    }

    /**
     * Receives a Video posted on the EventBus, then targets it and builds the player. It plays at
     * once if the player is already ready; otherwise onPlayerReady starts playback.
     */
    @Subscribe
    public final void onVideoLoaded(com.quabezo.models.api.videos.Video video) {
        handleTargeting(video);
        this.video = video;
        setupPlayer();
        if (playerReady) {
            startPlayback();
        }
    }

    /**
     * Read only in onVideoComplete within this class.
     */
    public com.quabezo.models.api.videos.Video nextVideo;

    public static class ValueHolder {
        private int value;

        public int getValue() {
            return value;
        }
    }
}

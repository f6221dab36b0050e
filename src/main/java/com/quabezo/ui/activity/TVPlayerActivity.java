/*
 * Hosts a player fragment for one video, either streamed from the API or played from a premium
 * download stored in Realm, and supplies it with playback parameters, preroll ads and analytics
 * data. onCreate reads the Video from the launch intent and takes one of three paths. For a local
 * download, an async query for other finished downloads ends in onChange, which builds the
 * playlist and calls loadVideo. A video lacking links or targeting is requested over the event bus
 * and loaded in onVideoLoaded. Any other video is loaded at once. Player callbacks then drive
 * sharing, the download button, playlist advance and closing, all reading the shared video,
 * playlist, contentMedias, currentMedia and playerFragment fields.
 */
package com.quabezo.ui.activity;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.api.utils.ResizeRequestTransformer;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.VideoLink;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.premium.CancelDownloadDialogFragment;
import com.quabezo.ui.fragment.premium.DownloadedVideosFragment;
import com.quabezo.ui.fragment.video.VideoAdditionalFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.webediads.player.fragments.PlayerFragment;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.models.ContentMedia;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.QualityMedia;
import com.gardenor.webediads.player.models.StepProcess;
import com.gardenor.webediads.player.models.ToolbarButtonParams;
import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.models.tags.ga.CustomDimensions;
import com.gardenor.webediads.player.models.tags.ga.CustomDimensionsIds;
import com.gardenor.webediads.player.models.tags.ga.CustomMetrics;
import com.gardenor.webediads.player.models.tags.ga.CustomMetricsIds;
import com.gardenor.webediads.player.models.tags.ga.GoogleAnalyticsIds;

import ads.AdManager;
import app.base.PremiumInterstitialActivity;
import app.support.DataVideoUtilsKt;
import deeplink.Navigator;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;
import arrays.StringArrays;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the player's callback interface and as a Realm listener for two sources: the single
 * offline record of this video and the query result of other downloads.
 */
public class TVPlayerActivity extends PremiumInterstitialActivity implements PlayerInterface, RealmChangeListener {

    private static final String TAG = TVPlayerActivity.class.getSimpleName();
    /**
     * Premium state captured at first creation and kept across recreation, so onActivityResult can
     * tell whether it changed while the player was open.
     */
    private boolean premium;
    /**
     * True when the device runs in television UI mode; it hides toolbar buttons and the additional
     * layout, and makes the end of playback close the activity.
     */
    private boolean tvMode;
    /**
     * Set only on the local-download path, where it is passed to DownloadedVideosFragment.
     */
    private int videoId;
    private Video video;
    /**
     * Filled only in onChange for local downloads; its index matches contentMedias, so a Next
     * event reads the same position from both lists.
     */
    private List<Video> playlist;
    private ArrayList<ContentMedia> contentMedias;
    /**
     * Async result for this video's download record, queried only when the user is premium at
     * creation; it stays unloaded until the query completes.
     */
    private OfflineBean offlineBean;
    /**
     * Finished downloads of category 13 other than the current video, newest first, used both as
     * the playlist source and to decide the additional layout.
     */
    private RealmResults<OfflineBean> offlineBeans;
    private PlayerFragment playerFragment;
    private ContentMedia currentMedia;

    /**
     * Gives -1 unless the user is premium and the record is loaded and valid; isLoaded is needed
     * because findFirstAsync returns an object that is empty until the query completes.
     */
    @OfflineBean.Status
    private int getOfflineStatus() {
        if (premium && offlineBean != null && offlineBean.isLoaded() && offlineBean.isValid()) {
            return offlineBean.getStatus();
        }

        return -1;
    }

    @DrawableRes
    @SuppressLint("SwitchIntDef")
    private int getBookmarkIcon() {
        // Status 0 shows the in-progress icon and 1 the saved icon; -1 and any other value fall to
        // the unsaved icon.
        switch (getOfflineStatus()) {
            case 0:
                return R.drawable.picto_bookmark_in_progress_toolbar;
            case 1:
                return R.drawable.picto_bookmark_saved_toolbar;
            default:
                return R.drawable.picto_bookmark_unsaved_toolbar;
        }
    }

    /**
     * Quality labels map to HD icons, with 400p and 272p off and 720p and 1080p on; the labels
     * must match the quality strings the player receives.
     */
    private UiConfiguration buildUiConfiguration() {
        UiConfiguration.Builder builder = new UiConfiguration.Builder(this)
                .setMainTypeFace("fonts/Roboto-LightItalic.ttf")
                .setFullscreenEnabled(true)
                .setLoadingScreenBackgroundColorResource(R.color.player_black)
                .setLoadingScreenTextColorResource(R.color.dark_blue)
                .setLayerColorPressedResource(R.color.dark_blue)
                .setHasShareButton(true)
                .setQualityButton("400p", R.drawable.picto_h_d_off)
                .setQualityButton("272p", R.drawable.picto_h_d_off)
                .setQualityButton("720p", R.drawable.picto_h_d_on)
                .setQualityButton("1080p", R.drawable.picto_h_d_on)
                .colorQualityButtons(false);

        // In TV mode no extra toolbar buttons are added; elsewhere the download button shows the
        // current offline status, and onChange later swaps its icon by the same id.
        if (!tvMode) {
            builder.addToolbarButton(new ToolbarButtonParams(R.id.download_video, getBookmarkIcon()));

            // This reads the live premium state, not the premium field, so the fake HD button
            // follows the account as it is now; onPlayerEvent routes that button to the premium
            // modal.
            if (!PremiumManager.getInstance(this).isPremium()) {
                builder.addToolbarButton(new ToolbarButtonParams(R.id.fake_hd_button, R.drawable.picto_h_d_off, 1));
            }
        }

        return builder.build();
    }

    @NonNull
    private PlayerParams buildPlayerParams() {
        String hdChromecastImageUrl;
        String ldChromecastImageUrl;

        // API videos get medium and small resized variants of their image for Chromecast, while
        // local downloads use their stored image URL for both.
        if (!RealmVideo.Wrapper.class.isInstance(video)) {
            hdChromecastImageUrl = ResizeRequestTransformer.ResourceKind.toMediumSuffix(video.getImageUrl());
            ldChromecastImageUrl = ResizeRequestTransformer.ResourceKind.toSmallSuffix(video.getImageUrl());
        } else {
            hdChromecastImageUrl = video.getImageUrl();
            ldChromecastImageUrl = hdChromecastImageUrl;
        }

        // Analytics slot indices handed to the player library; onTaggingGoogleAnalytics fills
        // indices 26, 27, 28, 30 and 36 itself, which are distinct from these.
        CustomDimensionsIds customDimensionsIds = new CustomDimensionsIds();
        customDimensionsIds.setVideoTitleId(25);
        customDimensionsIds.setVideoPlayingTitleId(29);
        customDimensionsIds.setVastUrlId(31);
        customDimensionsIds.setVideoPlayingQualityId(53);
        CustomMetricsIds customMetricsIds = new CustomMetricsIds();
        customMetricsIds.setVideoPlayingLengthId(3);

        GoogleAnalyticsIds googleAnalyticsIds = new GoogleAnalyticsIds(customDimensionsIds, customMetricsIds);

        PlayerParams playerParams = new PlayerParams();
        playerParams.setContentMedia(currentMedia);
        // Local playing is enabled only for download wrappers, whose media URLs point to stored
        // files.
        playerParams.enableLocalPlaying(video instanceof RealmVideo.Wrapper);
        playerParams.setChromecastImageHdUrl(hdChromecastImageUrl);
        playerParams.setChromecastImageLdUrl(ldChromecastImageUrl);
        playerParams.setRotationRequireNewAdditionalLayout(true);
        playerParams.setUiConfiguration(buildUiConfiguration());
        // The default quality is the first entry of the video_qualities array resource.
        playerParams.setDefaultQualityVideo(getResources().getStringArray(R.array.video_qualities)[0]);
        // Called on the class, so this sets the analytics ids for PlayerParams as a whole, not
        // only for this instance.
        PlayerParams.setGoogleAnalyticsIds(googleAnalyticsIds);

        return playerParams;
    }

    @Override
    public String getAdvertisingId() {
        // Gives null while AdManager has no advertising info.
        AdvertisingIdClient.Info adInfo = AdManager.getInstance(this).getAdvertisingIdInfo();
        return adInfo == null ? null : adInfo.getId();
    }

    @NonNull
    @Override
    public Boolean isAdvertisingOptOut() {
        AdvertisingIdClient.Info adInfo = AdManager.getInstance(this).getAdvertisingIdInfo();
        // Counts as not opted out when no advertising info is available.
        return adInfo != null && adInfo.isLimitAdTrackingEnabled();
    }


    /**
     * Builds the preroll VAST URL only when ads should be shown and returns null otherwise,
     * leaving the media without a preroll. The base URL is formatted with the site, page name and
     * current time in milliseconds; the video's targeting query is appended as cust_params only
     * when it is non-empty.
     */
    private String buildPrerollUrl() {
        if (PremiumManager.getInstance(this).shouldShowAds()) {
            String baseUrl = getString(R.string.video_player_dfp_preroll_url, "quabezo.com", "video_description", Long.toString(System.currentTimeMillis()));
            String targetingParams = DataVideoUtilsKt.buildAdTargetingQuery(video, this);
            Uri.Builder prerollBuilder = Uri.parse(baseUrl).buildUpon();
            if (!TextUtils.isEmpty(targetingParams)) {
                prerollBuilder = prerollBuilder.appendQueryParameter("cust_params", targetingParams);
            }

            return prerollBuilder.build().toString();
        }

        return null;
    }

    /**
     * Unknown or empty qualities count as 0, so such entries sort before any link whose type
     * VideoLink.toQuality can read.
     */
    private static int qualityOf(QualityMedia qualityMedia) {
        int quality = 0;

        if (qualityMedia != null) {
            String textQuality = qualityMedia.getContentQuality();
            if (!TextUtils.isEmpty(textQuality)) {
                quality = VideoLink.toQuality(textQuality);
            }
        }

        return quality;
    }

    /**
     * Called from onCreate, onVideoLoaded and onChange; it keeps any existing playerFragment and
     * resets its arguments, so a second call replaces what the fragment plays.
     */
    private void loadVideo(Video video) {
        this.video = video;

        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
        }

        PlayerParams playerParams;

        if (RealmVideo.Wrapper.class.isInstance(this.video)) {
            playerParams = buildPlayerParams();
            // Each playlist entry becomes a ContentMedia with no quality label and the stored file
            // URL, keyed by its id as a string; the cast holds because onChange builds every entry
            // as a wrapper and the first is the current wrapper video.
            contentMedias = new ArrayList<>(Collections2.transform(playlist, new Function<Video, ContentMedia>() {
                public ContentMedia apply(Video video) {
                    if (video == null) {
                        return null;
                    }

                    QualityMedia qualityMedia = new QualityMedia(null, ((RealmVideo.Wrapper) video).getVideoUrl());
                    return new ContentMedia(Integer.toString(video.getId()), qualityMedia, video.getTitle());
                }
            }));

            playerParams.setContentMedias(contentMedias);
        } else {
            String videoTitle = this.video.getTitle();
            String videoId = Integer.toString(this.video.getId());

            // Premium users get every usable link as a selectable quality; others get the single
            // URL chosen by getAppropriateVideoUrl.
            if (PremiumManager.getInstance(this).isPremium()) {
                List<QualityMedia> contentMediaList = new ArrayList<>(video.getVideosUrl().size());
                for (final VideoLink videoLink : video.getVideosUrl()) {
                    // Links are skipped when null or when their type or URL is empty, so the list
                    // can be shorter than getVideosUrl.
                    if (videoLink != null && !TextUtils.isEmpty(videoLink.getType()) && !TextUtils.isEmpty(videoLink.getUrl())) {
                        contentMediaList.add(new QualityMedia(videoLink.getType(), videoLink.getUrl()));
                    }
                }
                // Sorted in ascending order of VideoLink.toQuality, with unreadable qualities
                // first.
                Collections.sort(contentMediaList, new Comparator<QualityMedia>() {
                    @Override
                    public int compare(QualityMedia lhs, QualityMedia rhs) {
                        return Ints.compare(qualityOf(lhs), qualityOf(rhs));
                    }
                });

                currentMedia = new ContentMedia(videoId, contentMediaList, videoTitle);
            } else {
                currentMedia = new ContentMedia(videoId, this.video.getAppropriateVideoUrl(this), videoTitle);
            }

            // The preroll is set on currentMedia before buildPlayerParams passes that media to the
            // params.
            currentMedia.setPrerollVastUrl(buildPrerollUrl());

            playerParams = buildPlayerParams();
        }

        playerFragment.setArguments(playerParams);
        // Playback starts only after the arguments are set; the screen is then tagged for the
        // video now loaded.
        playerFragment.play();
        trackScreen();
    }

    public static void launch(Context context, Video video, String from) {
        // The From value travels as an intent extra and is later added to every tag and
        // navigation.
        context.startActivity(createIntent(context, video, from));
    }

    /**
     * Posts a VIDEO screen tag with the video's type, id and title, and adds game fields only when
     * present. Publishers are joined with "," and PEGI values with ", ", so publishers A and B
     * give "A,B". Without a video only a bare screen event is posted.
     */
    private void trackScreen() {
        if (this.video != null) {
            String type = Config.getTypeName(this.video.getType());

            String videoId = String.valueOf(this.video.getId());
            String videoTitle = this.video.getTitle();
            String gameId = null;
            String gameTitle = null;
            String gameEditor = null;
            String gamePegi = null;

            Game game = this.video.getRelatedGame();

            if (game != null) {
                gameId = String.valueOf(game.getId());
                gameTitle = game.getTitle();
                if (game.getPublishers() != null) {
                    gameEditor = TextUtils.join(",", game.getPublishers());
                }
                if (game.getPegi() != null) {
                    gamePegi = TextUtils.join(", ", game.getPegi());
                }
            }

            if (this.currentMedia != null) {
                // Stores the playing item's title on the video so later tags carry what is
                // actually playing after a playlist advance.
                this.video.setVideoPlayingTitle(currentMedia.getContentTitle());
            }

            TagEvent event = new TagEvent(Screen.VIDEO)
                    .addParam("type video", type)
                    .addParam("ID Vid\u00e9o", videoId)
                    .addParam("Title video", videoTitle);
            if (gameId != null) {
                event.addParam("Id du jeu", gameId);
            }
            if (gameTitle != null) {
                event.addParam("Titre du jeu", gameTitle);
            }
            if (gameEditor != null) {
                event.addParam("ID Editeur/D\u00e9veloppeur", gameEditor);
            }
            if (gamePegi != null) {
                event.addParam("classification", gamePegi);
            }

            if (getIntent() != null && getIntent().getStringExtra("From") != null) {
                event.addParam("From", getIntent().getStringExtra("From"));
            }

            event.post();

            WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(this);
            // A Warner page view is sent only for games the Warner manager recognizes.
            if (game != null && warnerTagManager.isWarnerGame(game)) {
                warnerTagManager.trackPageView(WarnerScreen.VIDEO, this.video, game, null);
            }

            // Leaves a breadcrumb in Crashlytics so later crash reports show which video was open.
            FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Open video player '" + this.video.getTitle() + "'"
                    + " id:" + this.video.getId() + '.');

        } else {
            new TagEvent(Screen.VIDEO)
                    .post();
        }
    }

    /**
     * Posted on the event bus each time the playlist advances, carrying the new video's id.
     */
    public static class VideoIdEvent {

        private int videoId;

        public VideoIdEvent(int videoId) {
            this.videoId = videoId;
        }

    }

    /**
     * Receives the full Video that onCreate requested through JVActionEvent; openVideoOrFinish may
     * close the activity, so loading is skipped once it is finishing.
     */
    @Subscribe
    public final void onVideoLoaded(Video video) {
        openVideoOrFinish(video);
        if (isFinishing()) {
            return;
        }
        loadVideo(video);
    }

    /**
     * Keeps the activity open for local or MP4 videos; otherwise hands the first video URL
     * to the navigator and finishes.
     */
    private void openVideoOrFinish(Video video) {
        // A video that is neither a local download nor MP4 has its first URL handed to Navigator,
        // and the activity still finishes because opened stays false; a null video just finishes.
        boolean opened = false;

        if (video != null) {
            if (RealmVideo.Wrapper.class.isInstance(video) || video.hasMp4Video()) {
                opened = true;
            } else if (!IterUtil.isEmpty(video.getVideosUrl()) && video.getVideosUrl().get(0) != null && !TextUtils.isEmpty(video.getVideosUrl().get(0).getUrl())) {
                Navigator.openVideoUrl(this, video.getVideosUrl().get(0).getUrl(), getIntent().getStringExtra("From"));
            }
        }

        if (!opened) {
            finish();
        }
    }

    /**
     * The keys "bean" and "From" are read back in onCreate and by the tagging and navigation code.
     */
    public static Intent createIntent(Context context, Video video, String from) {
        Intent intent = new Intent(context, TVPlayerActivity.class);
        intent.putExtra("bean", video);
        intent.putExtra("From", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        // On recreation the saved value is used instead of the current state, so a change made
        // while the player was open is still seen in onActivityResult.
        if (savedInstanceState == null) {
            premium = PremiumManager.getInstance(this).isPremium();
        } else {
            premium = savedInstanceState.getBoolean("premium");
        }

        tvMode = (((UiModeManager)getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);

        // Without a Video extra nothing is loaded and no fragment is added.
        if (getIntent() != null && getIntent().hasExtra("bean")) {
            Parcelable parcelable = getIntent().getParcelableExtra("bean");

            if (parcelable instanceof Video) {
                Video video = (Video) parcelable;

                if (PremiumManager.getInstance(this).isPremium()) {
                    // The record starts unloaded; onStart attaches the listener, and onChange
                    // refreshes the download icon once it loads or changes.
                    offlineBean = realm.where(OfflineBean.class).equalTo("mId", video.getId()).findFirstAsync();
                }

                // The fragment is created without parameters here; playback starts only when the
                // offlineBeans query completes and onChange calls loadVideo.
                if (RealmVideo.Wrapper.class.isInstance(video)) {
                    this.video = video;
                    videoId = this.video.getId();
                    final UiConfiguration uiConfiguration = buildUiConfiguration();
                    playerFragment = new PlayerFragment.Builder()
                            .setUiConfiguration(uiConfiguration)
                            .build();
                    // Status 1 is the value getBookmarkIcon shows as saved; rows without a video
                    // are excluded so each can be wrapped in onChange.
                    offlineBeans = realm.where(OfflineBean.class)
                            .equalTo("mStatus", 1)
                            .equalTo("mCategory", 13)
                            .notEqualTo("mId", video.getId())
                            .isNotNull("mVideo")
                            .sort("mTimestamp", Sort.DESCENDING)
                            .findAllAsync();
                    offlineBeans.addChangeListener(this);
                    TagManager.ga().event(Category.E_COMMERCE, "Premium")
                            .label("Offline_Video_Read")
                            .tag();
                } else if (IterUtil.isEmpty(video.getVideosUrl()) || !video.hasTargeting()) {
                    final UiConfiguration uiConfiguration = buildUiConfiguration();
                    playerFragment = new PlayerFragment.Builder()
                            .setUiConfiguration(uiConfiguration)
                            .build();

                    Bundle data = new Bundle(1);
                    data.putInt("beanId", video.getId());
                    JVActionEvent action = new JVActionEvent.Builder(5).data(data).build();
                    org.greenrobot.eventbus.EventBus.getDefault().post(action);
                } else {
                    // A complete video either plays here or is handed off, in which case the
                    // activity is finishing and onCreate stops.
                    openVideoOrFinish(video);
                    if (isFinishing()) {
                        return;
                    }
                    loadVideo(video);
                }

                // The fragment is added only on first creation, since the fragment manager
                // restores added fragments after recreation.
                if (savedInstanceState == null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .add(R.id.container, playerFragment)
                            .commit();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the creation-time premium state for the recreated activity.
        outState.putBoolean("premium", premium);
    }

    @Override
    public void onCloseButtonClicked() {
        finish();
    }

    @Override
    public void onDebug(String action, String gamePegi) {
        Log.d(TAG, action + " : " + gamePegi);
    }

    /**
     * Wraps a VAST error reported by the player so Crashlytics records it with its layer type and
     * URL.
     */
    private static class VastErrorException extends Exception {

        public VastErrorException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

    }

    /**
     * Registered in onStart and unregistered in onStop; it reads the layer type, VAST URL and
     * cause from the broadcast extras and records a non-fatal exception.
     */
    private BroadcastReceiver vastErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("com.gardenor.webediads.player.layerType");
            String url = intent.getStringExtra("com.gardenor.webediads.player.vastUrl");
            Throwable throwable = (Throwable) intent.getSerializableExtra("com.gardenor.webediads.player.vastError");

            FirebaseCrashlytics.getInstance()
                    .recordException(new VastErrorException("type : " + type + " / url : " + url, throwable));
        }

    };

    @Override
    public void onMainContentVideoError(int what, int extra) {
        // Any main content error shows a toast and closes the player.
        Log.v(TAG, "onMainContentVideoError : what:" + what + ", extra:" + extra);
        Toast.makeText(this, R.string.video_player_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPlayerEnd() {
        // On TV the player closes when playback ends; on other devices it stays open.
        if (tvMode) {
            finish();
        }
    }

    @Override
    public void onPlayerEvent(StepProcess stepProcess, PlayerEvent playerEvent, Bundle bundle) {
        switch (playerEvent) {
            case Share:
                // Playback is paused before the share chooser opens. An untitled video is shared
                // with a body holding only its link and no subject.
                playerFragment.pause();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                boolean isVideoTitled = !TextUtils.isEmpty(video.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, isVideoTitled ? getString(R.string.video_default_body, video.getTitle(), video.getLinkUrl()) : getString(R.string.video_untitled_default_body, video.getLinkUrl()));
                if (isVideoTitled) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
                }
                startActivity(Intent.createChooser(intent, getText(R.string.video_share_title)));
                new TagEvent("video", "share", "").post();
                break;

            case ExtraToolbarButtonClicked:
                // The button id defaults to -1 when the bundle or key is missing, which matches no
                // toolbar button.
                int extraToolbarButtonClickedId = -1;
                if (bundle != null) {
                    extraToolbarButtonClickedId = bundle.getInt("WEBEDIADS_BUNDLE_EXTRA_TOOLBAR_BUTTON_ID", -1);
                }
                if (extraToolbarButtonClickedId == R.id.download_video) {
                    // In progress opens the cancel dialog, saved deletes the download, anything
                    // else starts one; the icon then follows through onChange on the offline
                    // record.
                    switch (getOfflineStatus()) {
                        case 0:
                            CancelDownloadDialogFragment.newInstance(new JVBean.BeanInfo(video), null).show(getSupportFragmentManager(), null);
                            break;

                        case 1:
                            PremiumManager.getInstance(this).deleteContent(this, video);
                            break;

                        default:
                            PremiumManager.getInstance(this).downloadContentNoView(this, video, getIntent().getStringExtra("From"));
                            break;
                    }
                } else if (extraToolbarButtonClickedId == R.id.fake_hd_button) {
                    // A failure to pause is logged and reported but does not stop the premium
                    // modal from opening.
                    if (playerFragment != null) {
                        try {
                            playerFragment.pause();
                        } catch (Exception pauseException) {
                            Log.w(TAG, pauseException);
                            FirebaseCrashlytics.getInstance().recordException(pauseException);
                        }
                    }

                    PremiumModalActivity.startWithArray(this, R.array.premium_hd);
                }
                break;

            case Next:
                // The position indexes both playlist and contentMedias, which loadVideo built from
                // the same list in the same order; both exist only on the local-download path.
                int position = bundle.getInt("WEBEDIADS_BUNDLE_NEXT_VIDEO_POSITION");
                this.video = playlist.get(position);
                this.currentMedia = contentMedias.get(position);

                // Other components learn the new id before the screen is tagged again with it.
                org.greenrobot.eventbus.EventBus.getDefault().post(new VideoIdEvent(this.video.getId()));

                trackScreen();
                break;

            default:
                break;
        }

        Log.v("onPlayerEvent", stepProcess.name() + " " + playerEvent.name());
    }

    @Override
    public void onCancelLoading() {
        finish();
    }

    @Override
    public Fragment getAdditionalLayout(StepProcess stepProcess) {
        // An extra layout is shown only outside TV mode, with a loaded video, during the CONTENT
        // step.
        if (!tvMode && video != null && stepProcess == StepProcess.CONTENT) {
            // A local download with other finished downloads shows the list of downloads; a video
            // that is not content shows nothing; others get the additional info fragment.
            if (video instanceof RealmVideo.Wrapper && !IterUtil.isEmpty(offlineBeans)) {
                return DownloadedVideosFragment.newInstance(videoId, getIntent().getStringExtra("From"));
            } else if (!video.isContent()) {
                return null;
            } else {
                return VideoAdditionalFragment.newInstance(video, getIntent().getStringExtra("From"));
            }
        }

        return null;
    }

    @Override
    public void onExtraDataNeeded(String extraKey) {

    }

    @Override
    public void onTaggingGoogleAnalytics(CustomDimensions customDimensions, CustomMetrics customMetrics, String eventAction, String eventName, String eventCategory) {
        // Adds dimensions of its own to every player tag: 26 the type, 27 the game title, 28 the
        // id and title, 30 the From value and 36 the machines.
        customDimensions.put(26, Config.getTypeName(video.getType()));
        if (video.getRelatedGame() != null) {
            customDimensions.put(27, video.getRelatedGame().getTitle());
        }
        // Spaces in the title become underscores after the id: id 42 titled "Boss fight" gives
        // "42_Boss_fight", and a null title gives "42".
        customDimensions.put(28, video.getId() + ((video.getTitle() == null) ? "" : "_" + video.getTitle().replaceAll(" ", "_")));
        customDimensions.put(36, StringArrays.join("_", video.getMachines(), Config.MACHINE_ALIAS_CONVERTER));

        if (getIntent() != null && getIntent().getStringExtra("From") != null) {
            customDimensions.put(30, getIntent().getStringExtra("From"));
        }

        // Event send tag
        GAEventTag.GAEventTagBuilder builder = TagManager
            .ga()
            .event(Category.fromName(eventAction), eventName)
            .label(eventCategory)
            .customDimens(customDimensions);
        // Each custom metric is sent under its own index.
        if (customMetrics != null) {
            for (int i = 0; i < customMetrics.size(); i++) {
                builder.metrics(customMetrics.keyAt(i), customMetrics.valueAt(i));
            }
        }
        builder.tag();
    }

    @Override
    public void onChange(Object object) {
        if (object instanceof OfflineBean) {
            if (playerFragment != null) {
                playerFragment.updateToolbarButton(R.id.download_video, getBookmarkIcon());
            }
        } else if (object instanceof RealmResults) {
            // The listener is removed at the first result, so later changes to the downloads do
            // not rebuild the playlist or restart playback.
            offlineBeans.removeChangeListener(this);

            // The current video is always first, followed by one wrapper per finished download in
            // the query's newest-first order.
            playlist = ImmutableList.<Video>builder()
                    .add(video)
                    .addAll(Iterables.transform(
                            offlineBeans,
                            new Function<OfflineBean, Video>() {
                                public Video apply(OfflineBean offlineBean) {
                                    return (offlineBean == null || offlineBean.getVideo() == null) ? null : new RealmVideo.Wrapper(TVPlayerActivity.this, offlineBean.getVideo());
                                }
                            }
                    ))
                    .build();
            // Now that the playlist exists, loadVideo builds one ContentMedia per entry and starts
            // the current video.
            loadVideo(video);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Applies only on builds flagged as TV. While playing, it asks to stay visible behind
        // other activities and pauses if that is refused; when not playing, it releases the
        // request.
        if (getResources().getBoolean(R.bool.webediads_player_is_TV)) {
            if (playerFragment.isPlaying()) {
                if (!requestVisibleBehind(true)) {
                    playerFragment.pause();
                }
            } else {
                requestVisibleBehind(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the premium modal is handled here; other results go to the
        // superclass.
        if (requestCode != PremiumModalActivity.REQUEST_CODE || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            boolean newPremium = PremiumManager.getInstance(this).isPremium();
            // When the premium state changed, the activity finishes and relaunches itself with the
            // same video and From value, so the player is rebuilt with the new premium settings.
            if (premium != newPremium) {
                premium = newPremium;
                finish();
                launch(this, video, getIntent().getStringExtra("From"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop, so the download icon is updated only while the activity is visible.
        if (offlineBean != null) {
            offlineBean.addChangeListener(this);
        }

        // Not exported, so only broadcasts sent from within this app reach the VAST error
        // receiver.
        ContextCompat.registerReceiver(this, vastErrorReceiver, new IntentFilter("com.gardenor.webediads.player.action.VAST_ERROR"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (offlineBean != null) {
            offlineBean.removeChangeListener(this);
        }

        unregisterReceiver(vastErrorReceiver);
    }

    @Override
    public void onVisibleBehindCanceled() {
        // The system withdrew the visible-behind permission, so playback is paused before the
        // superclass handles it.
        if (playerFragment != null) {
            playerFragment.pause();
        }
        super.onVisibleBehindCanceled();
    }

}

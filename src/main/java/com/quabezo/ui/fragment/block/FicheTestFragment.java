/*
 * Shows a game test article as a list of content blocks and drives one embedded video player that
 * is stored on the hosting BasePlayerActivity rather than owned by this fragment. When the page
 * becomes visible, the fragment posts a request carrying the first video id found in the content,
 * initializes or re-attaches the shared player, and starts embed playback once both the player is
 * ready and a video model has arrived on the EventBus. A scroll listener moves the player between
 * its embed view and a player bar as the embed leaves or re-enters the screen. Player callbacks
 * feed ad and content tags to VideoAdHelper and a streaming session to PlayerMetrics, routed by
 * whether a preroll is still active. EventBus subscribers matching this article's id open review,
 * mark and add-review screens.
 */
package com.quabezo.ui.fragment.block;

import events.UserChangedEvent;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.block.AboutGameBlock;
import app.block.ArticleMarkBlock;
import app.block.BannerAdBlock;
import app.block.ConclusionBlock;
import app.block.HtmlContentBlock;
import app.block.NewsHeaderBlock;
import app.block.PaginationBlock;
import app.block.PremiumIncitationBlock;
import app.block.ReviewUserBlock;
import app.block.TechNotationBlock;
import app.block.TitleBlock;
import app.block.UsersMarkBlock;
import app.data.IntHolder;
import app.data.IntTriple;
import app.data.IntValue;
import app.data.IntPair2;
import player.api.StreamingTag;
import app.support.PlayerMetrics;
import app.support.VideoAdHelper;

import deeplink.Navigator;
import deeplink.OpenDestination;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.models.api.articles.ArticleCover;
import com.quabezo.models.api.articles.GuideHighTech;
import com.quabezo.models.api.articles.LogBook;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.articles.TestHighTech;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.content.RealmArticleCover;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.AddReviewActivity;
import com.quabezo.ui.activity.BasePlayerActivity;
import com.quabezo.ui.activity.ReviewsActivity;
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.fragment.usercontent.reviews.UserReviewsListFragment;
import com.quabezo.ui.fragment.usercontent.reviews.UsersReviewsFragment;
import com.quabezo.util.premium.PremiumManager;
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

import io.realm.RealmModel;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class FicheTestFragment extends FicheArticleFragment<ArticleCover> implements PlayerEventsListener {
    /**
     * Streaming session handle from PlayerMetrics.createStreaming, handed back to its play, pause
     * and stop calls.
     */
    private StreamingTag playerSession;
    /**
     * Header block kept so initPlayer can read its playerContainer as the embed view.
     */
    private NewsHeaderBlock blocksAdapter;
    /**
     * Login state at the last check, saved across recreation so onUserChanged reacts only to a
     * real change.
     */
    private boolean loggedIn;
    /**
     * Bean type copied in onCreateView; getBeanClass switches on it.
     */
    private int articleType;
    private PlayerBarView playerBar;
    private PlayerFragment playerFragment;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Set once a first-video request has been posted, so onReadProgress stops retrying.
     */
    private boolean videoIdSent = false;
    /**
     * Mode this fragment last requested from the player; an empty string means none is pending. It
     * is compared with the player's own current mode to tell this fragment's switches from the
     * player's.
     */
    private String playerMode = "";
    /**
     * Armed by the first scroll event that finds the embed off screen; the next such event
     * performs the switch.
     */
    private boolean modeSwitchPending = false;
    ImageView playImage = null;
    private boolean visibleToUser = false;
    PlayerContainerView embedContainer = null;
    /**
     * Guards against registering the scroll listener twice.
     */
    private boolean scrollListening = false;
    /**
     * Player-side video built in onVideoLoaded; it stays null when the model has no Dailymotion
     * id, and several callbacks skip or hide the player on null.
     */
    private Video video = null;
    private String videoUrl = "";
    private com.quabezo.models.api.videos.Video videoModel = null;
    private String title = "";
    private final String pageType="test";
    /**
     * Host part of the chosen video URL, sent with preroll and close tags.
     */
    private String host = "";
    /**
     * Starts true and is cleared when a preroll completes, is skipped or fails; until then
     * progress and close events are tagged as preroll events instead of content events.
     */
    private boolean preRollActive = true;
    /**
     * Progress percent from the previous onVideoProgress call, used to detect crossing the 25, 50
     * and 75 marks.
     */
    public double lastProgress = 0;
    /**
     * This flag and the next make each kind of "starts" tag go out at most once per fragment
     * instance.
     */
    private boolean startSent = false;;
    private boolean preRollStartSent = false;;
    /**
     * Set by onVideoPause so the next progress callback resumes the metrics session.
     */
    private boolean paused = false;

    /**
     * Each scroll change of contentView re-evaluates the player mode through updatePlayerBarMode.
     */
    private void addScrollListener() {
        if (!scrollListening) {
            scrollListener = () -> updatePlayerBarMode();
            contentView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            scrollListening = true;
        }
    }

    /**
     * Runs only once the bean is loaded and the page is visible. A content video id other than -1
     * is sent as "beanId" in a JVActionEvent built with code 5 and posted on the EventBus. Without
     * one, the shared player is hidden and stopped, but only if it is attached and the activity
     * still exists, and scroll tracking ends. Exceptions are printed and swallowed.
     */
    private void playFirstVideo() {
        try {
            if (beanLoaded && visibleToUser) {
                if (bean.extractFirstVideoIdFromContent() != -1) {
                    Bundle data = new Bundle(1);
                    data.putInt("beanId", bean.extractFirstVideoIdFromContent());
                    JVActionEvent videoEvent = new JVActionEvent.Builder(5)
                            .data(data)
                            .build();
                    EventBus.getDefault().post(videoEvent);
                    videoIdSent = true;
                }
                else {
                    if (playerFragment != null && playerFragment.isAdded() && getActivity() != null) {
                        playerFragment.switchToMode("hidden");
                        playerFragment.stop();
                    }
                    removeScrollListener();
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * With no player, the page reports muted, so tags never need a null check.
     */
    private boolean isPlayerMuted() {
        if (playerFragment==null) return true;
        return playerFragment.isMute();
    }

    /**
     * getLocalVisibleRect returns false once the embed is fully off screen. Example: mode "embed",
     * playerMode "" and embed hidden; the first scroll arms modeSwitchPending and the second
     * switches to "player_bar". When the embed is visible again and the player is in the bar, it
     * goes back to "embed". If the player is already in "embed" while playerMode still reads
     * "player_bar", playerMode is cleared so a later scroll can switch again. Errors, including a
     * null embedContainer before initPlayer, are logged to Crashlytics.
     */
    private void updatePlayerBarMode() {
        try {
            Rect r = new Rect();
            embedContainer.getHitRect(r);
            Log.d("playerbarpb","isvisible"+embedContainer.getLocalVisibleRect(r)+" "+playerFragment.getCurrentMode()+" "+playerMode);
            if (!(embedContainer.getLocalVisibleRect(r)) && !playerFragment.getCurrentMode().equals("player_bar") && !playerMode.equals("player_bar")) {
                // the player bar is only shown on the second scroll event with the embed out of screen
                if (modeSwitchPending) {
                    playerMode = "player_bar";
                    playerFragment.switchToMode("player_bar");
                    modeSwitchPending = false;
                }
                else {
                    modeSwitchPending = true;
                }
                Log.d("playerbarpb","switching to playerbar "+video.getTitle());
            }
            else if (embedContainer.getLocalVisibleRect(r)) {
                if (playerFragment.getCurrentMode().equals("player_bar")) {
                    playerMode = "embed";
                    playerFragment.switchToMode("embed");
                    Log.d("playerbarpb","switching to embed for "+video.getTitle());
                }
                else if (playerFragment.getCurrentMode().equals("embed") && playerMode.equals("player_bar")) {
                    playerMode = "";
                }
            }
        }
        catch (Exception e) {e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
    }

    /**
     * Fed by the activity's progressLiveData. It acts only when a player has reported ready and
     * this page is visible: it seeks to the given seconds, plays, and re-registers the player as
     * the metrics position source.
     */
    private void seekAndPlay(Double seekSeconds) {
        if (BasePlayerActivity.videoActive && visibleToUser) {
            try {
                playerFragment.seekTo(seekSeconds);
                playerFragment.play();
                PlayerMetrics.INSTANCE.setPositionCallback(playerFragment);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openVideoPage(View view) {
        //pour gérer le clic sur l'image placeholder affichée pour la vidéo DM manquante
        BasePlayerActivity activity = ((BasePlayerActivity) getActivity());
        activity.openVideo(videoModel, getScreen().name(),0);
    }

    public FicheTestFragment() {}

    /**
     * Arguments come from createArguments with code 10, the article and its tab id.
     */
    public static FicheTestFragment newInstance(JVBean article, String tabId) {
        Bundle arguments = createArguments(10, article, tabId);
        FicheTestFragment fragment = new FicheTestFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Order matters: the video is loaded, the player is bound to embedContainer, switched to
     * embed, then played, and only then is a metrics session created against the playing player.
     * Failures are printed and leave the player as it was.
     */
    private void startEmbedPlayback() {
        try {
            playerFragment.play(video,false);
            playerFragment.changeModePlayerContainer("embed",embedContainer);
            playerFragment.switchToMode("embed");
            playerFragment.play();
            playerSession = PlayerMetrics.INSTANCE.createStreaming(getContext(), videoModel, playerFragment);
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    protected Class<? extends RealmModel> getOfflineBeanClass() {
        return RealmArticleCover.class;
    }

    @Override
    protected int getBannerResId() {
        // Tech articles and regular tests use different banner strings; setupBlocks applies the
        // same choice.
        return bean.isJvTech() ? R.string.tech_review_banner : R.string.review_banner;
    }

    @Override
    protected Screen getScreen() {
        return Screen.ARTICLE_TEST;
    }

    @Override
    protected Uri getContentUri() {
        // Bean type 56 maps to TEST, 76 to TESTTECH and 77 to GUIDESHIGHTECH; any other type falls
        // back to LOGBOOK.
        OpenDestination type;
        if      (bean.getType() == 56)  type = OpenDestination.TEST;
        else if (bean.getType() == 76)  type = OpenDestination.TESTTECH;
        else if (bean.getType() == 77)  type = OpenDestination.GUIDESHIGHTECH;
        else                            type = OpenDestination.LOGBOOK;

        return type.toUri(bean.getId());
    }

    @Override
    protected void setupBlocks() {
        // The header block is kept in blocksAdapter for the player container. Tech articles get a
        // tech notation block, while other articles get article mark, users mark and user review
        // blocks.
        addBlock(blocksAdapter = new NewsHeaderBlock(this));
        addBlock(new HtmlContentBlock().setPositionRes(bean.isJvTech() ? R.string.tech_review_banner : R.string.review_banner));
        addBlock(new ConclusionBlock());
        if (bean.isJvTech()) {
            addBlock(new TechNotationBlock());
        }
        else {
            addBlock(new ArticleMarkBlock());
            addBlock(new UsersMarkBlock());
            addBlock(new ReviewUserBlock());
        }
        addBlock(new PaginationBlock.BundlePaginationBlock<>(getArguments(), "Feature"));
        addBlock(new TitleBlock<>(getString(R.string.block_title_about_game)));
        addBlock(new AboutGameBlock());
        addBlock(new BannerAdBlock(bean.isJvTech() ? R.string.tech_review_banner : R.string.review_banner, R.string.position_rectangle_mtf, R.string.position_banner_mtf));
        addBlock(new PremiumIncitationBlock());
        addNativeAdBlock(bean.isJvTech() ? R.string.tech_review_native : R.string.review_native);
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        return WarnerScreen.TEST;
    }

    @Override
    protected String getPageName() {
        return "Test_Page";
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
    protected int getDimensionIndex() {
        return 44;
    }

    /**
     * Uses the same type codes as getContentUri, but reads articleType. That field is 0 until
     * onCreateView runs with a bean, so LogBook.class is returned before then.
     */
    @Override
    protected Class<? extends JVBean> getBeanClass() {
        switch (articleType) {
            case 56:
                return Test.class;
            case 76:
                return TestHighTech.class;
            case 77:
                return GuideHighTech.class;
            default:
                return LogBook.class;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A fresh start reads login from the session, and a recreation restores the saved flag, so
        // a change made while the fragment was gone still reaches onUserChanged as a difference.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            loggedIn = SessionManager.getInstance().getSession().isLoggedIn();
        } else {
            loggedIn = savedInstanceState.getBoolean("loggedIn");
        }
        // The shared player is read from the activity; the observer below is tied to this
        // fragment's lifecycle.
        playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
        ((BasePlayerActivity) getActivity()).progressLiveData.observe(this, tim -> seekAndPlay(tim) );
    }


    /**
     * Setup runs only while the static fullscreenActive flag is false; a successful pass sets it
     * true, so later calls skip setup until the flag is cleared. If the activity has no player, a
     * DailymotionPlayerFragment is created and stored there so other users of the activity see it.
     * A player not yet added is initialized muted, autoplaying and in embed mode, with this
     * fragment as listener.
     */
    public void initPlayer() {
        try {
            embedContainer = blocksAdapter.playerContainer;
            if (!BasePlayerActivity.fullscreenActive) {
               if (embedContainer!=null) {
                VideoAdHelper.INSTANCE.tagPlayerStart(title, "embed", pageType);
                if (playerFragment == null) {
                    ((BasePlayerActivity) getActivity()).playerFragment = new DailymotionPlayerFragment();
                    playerFragment = ((BasePlayerActivity) getActivity()).playerFragment;
                }
                if (!playerFragment.isAdded()) {
                    PlayerConfig config = new PlayerConfig.Builder()
                            .setStartingMode("embed")
                            .setAutoPlay(true)
                            .setMuteAtStart(true)
                            .setUnMuteOnDedicatedOpen(true)
                            .hasVideoList(false,false)
                            .setEmbedView(embedContainer)
                            .build();
                    playerFragment.initPlayer(config,this,getActivity().getSupportFragmentManager());
                }
                BasePlayerActivity.fullscreenActive = true;
               }
               else BasePlayerActivity.fullscreenActive=false;
            }
        }
        catch (Exception e) {
            e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * When shown, the first video is requested, the title is kept for tags, and the player is set
     * up. The embed container and player bar are re-attached because the activity's player may
     * have been bound to another view. When hidden, only scroll-driven mode switching stops.
     */
    public void setUserVisible(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            playFirstVideo();
            title = bean.getTitle();
            initPlayer();
            if (playerFragment!=null) {
                if (embedContainer!=null) playerFragment.changeModePlayerContainer("embed",embedContainer);
                if (playerBar!=null) playerFragment.changePlayerBar(playerBar);
            }
        }
        else {
            removeScrollListener();
        }
    }

    /**
     * The listener object is kept, so calling this again or before any registration does nothing
     * harmful to the observer; addScrollListener can register again afterwards.
     */
    public void removeScrollListener() {
        if (scrollListener!=null) {
            contentView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListening = false;
        }
    }

    @Override
    protected HashMap<String, String> buildTrackingMap() {
        HashMap<String, String> map = super.buildTrackingMap();

        // Game id and title keys are added only when a related game exists.
        if (bean.getRelatedGame() != null) {
            map.put("Id du jeu", String.valueOf(bean.getRelatedGame().getId()));
            map.put("Titre du jeu", bean.getRelatedGame().getTitle());
        }

        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The player bar and the placeholder play image are looked up once here and used later in
        // onVideoLoaded and setUserVisible.
        playerBar = root.findViewById(R.id.playerbarContainer);
        playImage = root.findViewById(R.id.imagePlayVideo);
        if (bean != null) articleType = bean.getType();
        return root;
    }

    /**
     * Tags a close only if the page was visible. It uses a preroll close while the ad is active,
     * and otherwise stops the metrics session and sends a content close. Errors are printed so
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (visibleToUser) {
                if (preRollActive) {
                    VideoAdHelper.INSTANCE.tagPrerollEvent(title, "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, host, isPlayerMuted());
                }
                else {
                    PlayerMetrics.INSTANCE.stop(playerSession);
                    VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "close", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isPlayerMuted(), videoModel);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loggedIn", loggedIn);
    }

    @Subscribe
    public final void onUserChanged(UserChangedEvent event) {
        // Repeated events with an unchanged login state are ignored; a change updates the flag and
        // re-posts the action event.
        boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
        if (loggedIn != isLoggedIn) {
            loggedIn = isLoggedIn;
            postActionEvent();
        }
    }

    @Subscribe
    public final void addReview(IntValue event) {
        // Only events carrying this article's id act. A machine id is preset only when the article
        // lists exactly one machine; otherwise null is passed.
        if (event.getValue() == bean.getId()) {
            String machineId = null;

            if (bean.getMachines().size() == 1) machineId = Integer.toString(bean.getMachines().get(0));

            AddReviewActivity.start(getActivity(), bean.getRelatedGame(), PrimitiveUtil.toIntArray(bean.getMachines()), machineId);
        }
    }

    @Override
    protected void onReadProgress(int progressRatio) {
        super.onReadProgress(progressRatio);
        // Retries the first-video request on each read progress step until one is posted, covering
        // a bean or visibility that arrived late.
        if (!videoIdSent) {
            playFirstVideo();
        }
    }

    @Subscribe
    public final void openUsersReviews(IntHolder event) {
        // Needs a related game and at least one machine. The game is given the article's machines
        // before being sent, and the first machine is passed as the selected one.
        if (bean != null && event.getValue() == bean.getId() && bean.getRelatedGame() != null && !IterUtil.isEmpty(bean.getMachines())) {
            JVBean game = bean.getRelatedGame();
            game.setMachines(bean.getMachines());
            Intent intent = new Intent(getActivity(), UsersReviewsActivity.class);
            intent.putExtra("bean", game);
            intent.putExtra("machine", Integer.toString(bean.getMachines().get(0)));
            getActivity().startActivity(intent);
        }
    }

    @Subscribe
    public final void openMyReviews(IntTriple event) {
        // The first value must match the article id; the second and third values are forwarded
        // unchanged into the review modal arguments along with the first machine.
        if (bean != null && event.getFirst() == bean.getId() && bean.getRelatedGame() != null && !IterUtil.isEmpty(bean.getMachines())) {
            Navigator.startModalWithArgs(getActivity(), Navigator.ModalType.REVIEW, ReviewModalFragment.createArguments(bean.getRelatedGame(), SessionManager.getInstance().getSession().getUser(), Integer.toString(bean.getMachines().get(0)), event.getSecond(), event.getThird(), getPageName()));
        }
    }

    @Subscribe
    public final void openMarks(IntPair2 event) {
        // A second value of 1 opens UsersReviewsFragment and 2 opens UserReviewsListFragment
        // inside ReviewsActivity, passed by class name. Any other value, or a missing related
        // game, does nothing.
        if (event.getFirst() == bean.getId() && event.getFirst() == bean.getId()) {
            Class<?> fragmentClass = null;
            switch (event.getSecond()) {
                case 1:
                    fragmentClass = UsersReviewsFragment.class;
                    break;
                case 2:
                    fragmentClass = UserReviewsListFragment.class;
                    break;
            }
            if (fragmentClass != null && bean.getRelatedGame() != null) {
                JVBean game = bean.getRelatedGame();
                game.setMachines(bean.getMachines());
                startActivity(new Intent(getContext(), ReviewsActivity.class).putExtra("bean", game).putExtra("fragmentClass", fragmentClass.getName()));
            }
        }
    }

    /*
    **  PlayerEventsListener implementation
     */

    @Override
    public void onMuteChanged(boolean isMuted) {
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    /**
     * A request for "dedicated" mode is claimed by returning true. The video then opens in the
     * activity at the current player position, provided a video model is known; every other mode
     * returns false.
     */
    @Override
    public boolean onPlayerModeChangeIntent(String newMode) {
        if (newMode.equals("dedicated")) {
            if (videoModel!= null) {
                double position = playerFragment.getPosition();
                BasePlayerActivity activity = ((BasePlayerActivity) getActivity());
                activity.openVideo(videoModel, getScreen().name(),position);
            }
            return true;
        }
        else return false;
    }

    @Override
    public void onPlayerModeChanged(String newMode) {
    }

    @Override
    public void onPlayerBarClose() {
    }

    @Override
    public void onVideoProgress(double position, double duration) {
        // Example: position 30 of 100 s gives 30%; with lastProgress 24, "play-25" fires. At most
        // one milestone is tagged per call. Under 5%, a "starts" tag is sent here as well if
        // onVideoPlay has not sent one and no preroll is running.
        if (bean!=null && video!=null) {
            if (paused) {
                PlayerMetrics.INSTANCE.play(playerSession);
                paused = false;
            }
            double realProgress = position*100.0/duration;
            if (realProgress<5 && !startSent && !preRollActive) {
                VideoAdHelper.INSTANCE.tagVideoContent(getContext(),"starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,isPlayerMuted(), videoModel);
                startSent = true;
                PlayerMetrics.INSTANCE.play(playerSession);
            }
            String event = "";
            if (lastProgress<=25 && realProgress>25) event = "play-25";
            else if (lastProgress<=50 && realProgress>50) event = "play-50";
            else if (lastProgress<=75 && realProgress>75) event = "play-75";

            lastProgress = realProgress;
            if (!event.isEmpty()) {
                if (preRollActive) VideoAdHelper.INSTANCE.tagPrerollEvent(title, event, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,host, isPlayerMuted());
                else VideoAdHelper.INSTANCE.tagVideoContent(getContext(),event, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,isPlayerMuted(), videoModel);
            }
        }
    }

    /**
     * The static videoActive flag lets seekAndPlay and onVideoLoaded know a player is ready. If
     * the video is already known and the page is visible, embed playback starts now; with no video
     * yet, the player is hidden until onVideoLoaded supplies one.
     */
    @Override
    public void onPlayerReady() {
        BasePlayerActivity.videoActive = true;
        if (visibleToUser && video!=null)  startEmbedPlayback();
        else if (video==null) playerFragment.switchToMode("hidden");
    }

    @Override
    public void onVideoPlay() {
        // The content "starts" tag waits until the preroll is over.
        if (!preRollActive && !startSent) {
            VideoAdHelper.INSTANCE.tagVideoContent(getContext(), "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, isPlayerMuted(), videoModel);
            startSent = true;
        }
        if (!preRollActive) {
            PlayerMetrics metrics = PlayerMetrics.INSTANCE;
            // A new streaming session is opened only when metrics are not already playing, then
            // resumed.
            if (!metrics.isPlaying()) playerSession = metrics.createStreaming(getContext(), videoModel, playerFragment);
            metrics.play(playerSession);
        }
    }

    @Override
    public void onVideoNext(Video video) {
        // Ends the metrics session for the current video.
        PlayerMetrics.INSTANCE.stop(playerSession);
    }

    @Override
    public void onVideoPause() {
        PlayerMetrics.INSTANCE.pause(playerSession);
        paused = true;
    }

    @Override
    public void onVideoError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(),"error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,isPlayerMuted(), videoModel);
    }

    @Override
    public void onPreRollStart() {
        // Preroll events may repeat, but the "starts" tag is sent only the first time.
        preRollActive = true;
        if (!preRollStartSent) {
            VideoAdHelper.INSTANCE.tagPrerollEvent(title, "starts", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,host, isPlayerMuted());
            preRollStartSent = true;
        }
    }

    @Override
    public void onPreRollError(com.gardenor.core.player.model.Error error) {
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(title, "error", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, host, isPlayerMuted());
    }

    @Override
    public void onPreRollPause() {
    }

    @Override
    public void onPreRollSkip() {
        VideoAdHelper.INSTANCE.tagPrerollEvent(title, "skip", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, host, isPlayerMuted());
        preRollActive = false;
    }

    @Override
    public void onPreRollComplete() {
        preRollActive = false;
        VideoAdHelper.INSTANCE.tagPrerollEvent(title, "finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType, host, isPlayerMuted());
    }

    @Override
    public void onVideoComplete() {
        // A video ending while in the player bar returns to embed before the finish tag is read,
        // so the tag reports embed mode.
        if (playerFragment.getCurrentMode().equals("player_bar")) playerFragment.switchToMode("embed");
        VideoAdHelper.INSTANCE.tagVideoContent(getContext(),"finish", VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,isPlayerMuted(), videoModel);
        PlayerMetrics.INSTANCE.stop(playerSession);
    }

    @Override
    public boolean onQualityButtonClick(List<QualitySource> qualities, int currentQuality) {
        return false;
    }

    @Override
    public boolean onQualityChanged(QualitySource quality) {
        return false;
    }

    @Override
    public void onSetupError(com.gardenor.core.player.model.Error error) {
        VideoAdHelper.INSTANCE.tagPlayerError(title,"embed",pageType);
    }

    @Override
    public void onPipCloseClick() {
        // preRollActive tells the close tag whether an ad or content was on screen.
        VideoAdHelper.INSTANCE.tagPlayerClose(title, VideoAdHelper.INSTANCE.getPlayerMode(playerFragment), pageType,host, isPlayerMuted(), preRollActive);
    }

    @Override
    public void onPostRollStart(int index) {

    }

    @Override
    public void onPostRollPause(int index) {

    }

    @Override
    public void onPostRollComplete(int index) {

    }

    @Override
    public void onPostRollPreviewShow(int index) {

    }

    @Override
    public void onPostRollClick(int index) {

    }

    @Override
    public void onPostRollError(int index, com.gardenor.core.player.model.Error error) {

    }

    @Override
    public void onPostRollClose(int index) {

    }

    @Override
    public void onVideoSuggestionClick(Video video) {

    }

    @Subscribe
    public final void onVideoLoaded(com.quabezo.models.api.videos.Video videoModel) {
        // The URL comes from the premium video quality setting. It stays an empty string without a
        // context, in which case the URL parse fails, the exception is printed and host keeps its
        // old value.
        this.videoModel = videoModel;
        if (getContext()!=null) videoUrl = videoModel.getAppropriateVideoUrl(PremiumManager.getInstance(getContext()).getVideoQuality());
        try {
            URL url = new URL(videoUrl);
            host = url.getHost();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        addScrollListener();
        // Targeting from the article is copied onto the video model before the ad URL is built
        // from it.
        this.videoModel.setTargeting(bean.getTargeting());
        // With a Dailymotion id, a player Video is built with a preroll ad URL. Without one, the
        // play image opens the dedicated video page, scroll tracking stops, the bar is hidden and
        // the player is stopped and hidden.
        if (!this.videoModel.getDailymotionId().isEmpty()) {
            Log.d("pbswipelecture","dailyID OK pour "+bean.getTitle());
            video = new Video(videoModel.getTitle(), "", Long.valueOf(videoModel.getDuration()), videoModel.getDailymotionId(), videoModel.getImageUrl(), VideoAdHelper.INSTANCE.buildAdUrl(getContext(),R.string.video_test_dfp_preroll_url_daily, bean, this.videoModel),null);
        }
        else {
            Log.d("pbswipelecture","pas de daily ID pour "+bean.getTitle());
            playImage.setVisibility(View.VISIBLE);
            playImage.setOnClickListener(view->openVideoPage(view));
            removeScrollListener();
            playerBar.hide();
            if (playerFragment != null) {
                playerFragment.stop();
                playerFragment.switchToMode("hidden");
            }
        }
        // Covers a player that became ready before this video arrived; onPlayerReady covers the
        // reverse order.
        if (visibleToUser && BasePlayerActivity.videoActive && !this.videoModel.getDailymotionId().isEmpty()) startEmbedPlayback();
    }
}

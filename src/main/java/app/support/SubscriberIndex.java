/*
 * Builds, once at class initialization, a map from each listed subscriber class to a
 * SimpleSubscriberInfo naming its event-handling methods, the event type each accepts and, where
 * given, the delivery thread mode, priority and stickiness. When an EventBus is configured with
 * this index, it calls getSubscriberInfo while registering an object and gets the handlers from a
 * table lookup instead of scanning methods reflectively. The static block fills the map through
 * putIndex, and afterwards getSubscriberInfo only reads it; nothing in the shown code writes to
 * the map after initialization. A class that is not in the map yields null, and EventBus then
 * finds that class's handlers another way.
 */
package app.support;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Precomputed lookup of the subscriber methods of each subscriber class. */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact Class object. Class keeps identity equality, so a class that only
     * inherits from a listed class gets no hit for itself. All writes happen inside the static
     * initializer, and the language's class-initialization rules make them visible to any thread
     * that reads the map after initialization has finished.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be assigned before the first putIndex call because the static block runs top to
        // bottom. Moving it lower would throw a NullPointerException inside putIndex, and class
        // initialization would fail with ExceptionInInitializerError.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry passes the subscriber class, the shouldCheckSuperclass flag (true in every
        // entry here), and the handler descriptors. EventBus resolves each descriptor with
        // getDeclaredMethod on that exact class, using the name and the single event parameter
        // type. Renaming a handler, changing its parameter type or moving it into a superclass
        // without updating this table makes registration fail. ASYNC runs updateApiService and
        // callApi on a pooled thread, separate from the poster. BACKGROUND runs loadAsset on the
        // poster's thread unless the event was posted from the main thread, in which case it goes
        // to a background thread.
        putIndex(new SimpleSubscriberInfo(app.data2.ApiRequestHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateApiService", com.quabezo.api.web.JVApiService.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("callApi", com.quabezo.models.events.api.JVActionEvent.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("loadAsset", com.quabezo.models.events.api.AssetLoadEvent.class, ThreadMode.BACKGROUND),
        }));

        // A two-argument descriptor means ThreadMode.POSTING, priority 0 and not sticky. onContent
        // therefore runs synchronously on whatever thread posted the Content event.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.tv.fragment.VerticalGridFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onContent", com.quabezo.models.api.common.Content.class),
        }));

        // ErrorEvent is subscribed by many classes in this table. A single posted ErrorEvent is
        // delivered to every registered instance of each of them, not only to the screen that
        // started the failing request.
        putIndex(new SimpleSubscriberInfo(app.block.ReviewUserBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDataLoaded", com.quabezo.models.api.common.Content.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
        }));

        // Three of the four event types are classes nested in the subscriber itself. Each handler
        // is matched by its own event type, so posting a NextStepEvent invokes only goToNext, on
        // the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.reviews.AddReviewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("goToNext", com.quabezo.ui.fragment.usercontent.reviews.AddReviewFragment.NextStepEvent.class),
            new SubscriberMethodInfo("saveReview", com.quabezo.ui.fragment.usercontent.reviews.AddReviewFragment.SaveReviewEvent.class),
            new SubscriberMethodInfo("onReviewAdded", com.quabezo.models.api.review.Review.class),
            new SubscriberMethodInfo("onMachineSelected", com.quabezo.ui.fragment.usercontent.reviews.AddReviewFragment.MachineSelectedEvent.class),
        }));

        // MAIN delivers on the Android main thread. If the event is posted from the main thread,
        // the handler is called directly; otherwise the call is queued to the main looper and runs
        // later.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.profile.MyProfileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onParsed", com.quabezo.models.events.dalremex.ParsedEvent.class, ThreadMode.MAIN),
        }));

        // This class mixes thread modes. onNoNativeAd runs on the poster's thread, while the other
        // two handlers are switched to the main thread, so their relative order can differ from
        // the order in which the events were posted.
        putIndex(new SimpleSubscriberInfo(app.block.NativeAdBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNativeAdAppEvent", com.quabezo.models.events.ad.AppEventEvent.Native.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNativeAdLoaded", com.quabezo.models.events.ad.NativeAdLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNoNativeAd", com.quabezo.models.events.ad.NoNativeAdEvent.class),
        }));

        // SearchResultPagerFragment also subscribes SearchQueryEvent, but with the default POSTING
        // mode. The same posted event reaches this class on the main thread and that class on the
        // poster's thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.search.SearchSuggestionsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchQueryChanged", com.quabezo.ui.activity.SearchActivity.SearchQueryEvent.class, ThreadMode.MAIN),
        }));

        // Three handlers with three distinct event types. ErrorEvent and Content are types that
        // many other entries also subscribe, so each post reaches all of those registered
        // subscribers as well.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.tv.fragment.GameDetailsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGameLoaded", com.quabezo.models.api.games.Game.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
            new SubscriberMethodInfo("onContent", com.quabezo.models.api.common.Content.class),
        }));

        // Video is subscribed with default POSTING by several fiche fragments and both player
        // activities. A posted Video reaches every one of them that is currently registered.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FicheFolderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // onActivityResult here is the one-parameter method taking ActivityResultEvent, which is
        // how it is matched. All three handlers run on the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.reviews.MachineSpecificReviewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDataLoaded", com.quabezo.models.api.review.UserReviews.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class, ThreadMode.MAIN),
        }));

        // The goToPage and replacePage pair, with the FragmentHolder and FragmentRef event types,
        // recurs in several activity entries. Each of those classes must declare both methods
        // itself, because resolution uses getDeclaredMethod.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.WelcomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("goToNext", com.quabezo.ui.fragment.modal.LoginModalFragment.LoginDoneEvent.class),
            new SubscriberMethodInfo("onNextDestinationComputed", app.onboarding.NextDestinationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("goToPage", app.fragment.FragmentHolder.class),
            new SubscriberMethodInfo("replacePage", app.fragment.FragmentRef.class),
        }));

        // Same single Video handler as the other fiche fragments, on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FicheNewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // onNoNewData is the only POSTING handler here; the other four are switched to the main
        // thread. Two of the event types are nested in this class.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.HomeSummaryBlockContainerView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewData", com.quabezo.models.api.common.Content.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNoNewData", com.quabezo.models.events.api.NoNewDataEvent.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshForRead", com.quabezo.ui.fragment.homepage.list.HomeSummaryBlockContainerView.RefreshReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReload", com.quabezo.ui.fragment.homepage.list.HomeSummaryBlockContainerView.ReloadEvent.class, ThreadMode.MAIN),
        }));

        // PaletteGeneratedEvent is subscribed on MAIN by this class and by TitleBlock, so both are
        // updated on the main thread from one post.
        putIndex(new SimpleSubscriberInfo(app.block.ProfileTitleBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaletteGenerated", events.PaletteGeneratedEvent.class, ThreadMode.MAIN),
        }));

        // PageMoveEvent is nested in the subscriber. moveToPage runs on the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.FixedPagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("moveToPage", com.quabezo.ui.activity.FixedPagerActivity.PageMoveEvent.class, ThreadMode.MAIN),
        }));

        // onError runs on the posting thread, while onSmileyKeyboardEvent, which takes a type
        // nested in another fragment, is moved to the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.AddUserContentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
            new SubscriberMethodInfo("onSmileyKeyboardEvent", com.quabezo.ui.fragment.usercontent.SmileyKeyboardFragment.KeyboardEvent.class, ThreadMode.MAIN),
        }));

        // onSponso with SponsoWrapperWrapper on MAIN also appears for AbstractSummaryFragment and
        // HomeLastNewsContainerView. Each registered instance receives its own call.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSponso", com.quabezo.models.api.ads.SponsoWrapperWrapper.class, ThreadMode.MAIN),
        }));

        // Of the six handlers, onActivityResult and onCommentStateChanged are POSTING and the rest
        // are MAIN. CommentsBlock subscribes the same CommentChangedEvent but on the posting
        // thread, so one post can run that handler on two different threads.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.comment.CommentListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("toggleInlineAnswers", app.cells.CommentViewHolder.InlineAnswersToggle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAnswersRetrieved", com.quabezo.models.api.common.DetailedContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onParsed", com.quabezo.models.events.dalremex.ParsedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
            new SubscriberMethodInfo("onCommentStateChanged", c4.CommentStateEvent.class),
            new SubscriberMethodInfo("refreshComment", c4.CommentChangedEvent.class, ThreadMode.MAIN),
        }));

        // ReviewEvent with refreshContent on POSTING is shared with PermissionsBlock,
        // ProfileDescriptionBlock and ReviewModalFragment.
        putIndex(new SimpleSubscriberInfo(app.cells.ReviewViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshContent", events.ReviewEvent.class),
        }));

        // onNewData is keyed by the Parcelable interface. With EventBus's default event
        // inheritance, any posted event whose class implements Parcelable is delivered here, in
        // addition to subscribers of its concrete type. The five handlers that name no thread mode
        // run on the poster's thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.AbstractBlockFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
            new SubscriberMethodInfo("onNewData", android.os.Parcelable.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBackgroundStateChanged", events.BackgroundStateEvent.class),
            new SubscriberMethodInfo("updateDivider", com.quabezo.ui.fragment.block.AbstractBlockFragment.UpdateDividerEvent.class),
            new SubscriberMethodInfo("onBannerHidden", adevents.BannerFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAppEvent", com.quabezo.models.events.ad.AppEventEvent.Banner.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerLoaded", adevents.BannerShownEvent.class, ThreadMode.MAIN),
        }));

        // FavoriteMachineEvent is also subscribed on MAIN by FicheGameFragment, under a different
        // method name. Both react to the same post.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.game.GameListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("addToFavorites", com.quabezo.ui.fragment.dialog.SelectMachineForFavoritesFragment.FavoriteMachineEvent.class, ThreadMode.MAIN),
        }));

        // The handler takes UserComment. AddCommentActivity has a method of the same name but
        // keyed by AddCommentFragment.CommentPostedEvent, so the two never receive the same event.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.comment.AddCommentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCommentPosted", com.quabezo.models.api.comment.UserComment.class),
        }));

        // One Content handler on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.DynamicPagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewData", com.quabezo.models.api.common.Content.class),
        }));

        // close, goToPage and replacePage form the same trio as in the other modal-style activity
        // entries. Each entry lists them separately because lookup is per exact class.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.PremiumModalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("close", com.quabezo.ui.activity.ModalActivity.CloseResult.class),
            new SubscriberMethodInfo("goToPage", app.fragment.FragmentHolder.class),
            new SubscriberMethodInfo("replacePage", app.fragment.FragmentRef.class),
        }));

        // Receives User on the posting thread. MainActivity also subscribes the User type, through
        // its second onUserChanged, so one User post reaches both.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.headless.ChangeUserImageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImageRetrieved", images.ImageRetrievedEvent.class),
            new SubscriberMethodInfo("onUploadDone", com.quabezo.models.api.user.User.class),
            new SubscriberMethodInfo("onUploadError", com.quabezo.models.events.api.ErrorEvent.class),
        }));

        // DownloadedVideosFragment.ViewHolder has its own entry for the same ValueHolder type. A
        // nested class is a distinct key and is indexed independently of its enclosing class.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.premium.DownloadedVideosFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelectedVideo", com.quabezo.ui.activity.VideoPlayerActivity.ValueHolder.class),
        }));

        // LoginDoneEvent is also subscribed by WelcomeActivity, as goToNext. Both run on the
        // posting thread when the same event is posted.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.NotLoggedModalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginDone", com.quabezo.ui.fragment.modal.LoginModalFragment.LoginDoneEvent.class),
            new SubscriberMethodInfo("close", com.quabezo.ui.activity.ModalActivity.CloseResult.class),
            new SubscriberMethodInfo("goToPage", app.fragment.FragmentHolder.class),
            new SubscriberMethodInfo("replacePage", app.fragment.FragmentRef.class),
        }));

        // onReviewsLoaded takes the widely shared Content type, so it runs for every posted
        // Content while this block is registered.
        putIndex(new SimpleSubscriberInfo(app.block.ReviewsBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReviewsLoaded", com.quabezo.models.api.common.Content.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
        }));

        // A nested class used as a subscriber. onCookieChanged is moved to the main thread
        // whichever thread posts CookieChangedEvent.
        putIndex(new SimpleSubscriberInfo(app.support.WebViewUtil.CookieChangeSubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCookieChanged", com.quabezo.models.api.user.UserProfile.CookieChangedEvent.class, ThreadMode.MAIN),
        }));

        // All three handlers are POSTING and not sticky, so events posted before an instance
        // registers are not replayed to it.
        putIndex(new SimpleSubscriberInfo(com.quabezo.JVApplication.OpenStateManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApplicationOpened", com.quabezo.JVApplication.ApplicationOpenedEvent.class),
            new SubscriberMethodInfo("onInitFinished", events.InitFinishedEvent.class),
            new SubscriberMethodInfo("onShortcutOpened", com.quabezo.JVApplication.ShortcutEvent.class),
        }));

        // Same Video handler pattern as the other fiche fragments.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FichePreviewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // onGamesReceived also receives every posted Content, not only game results, since the key
        // is the Content type.
        putIndex(new SimpleSubscriberInfo(com.quabezo.api.utils.SuggestionsHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGamesReceived", com.quabezo.models.api.common.Content.class),
        }));

        // Video handler on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.TVPlayerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // Single ActivityResultEvent handler, POSTING.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.headless.SmartlockDelegateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
        }));

        // onUserChanged here is POSTING and not sticky. Unlike the sticky subscribers of
        // UserChangedEvent, it sees only events posted after it registers.
        putIndex(new SimpleSubscriberInfo(com.quabezo.api.utils.Favorites.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFavoritesLoaded", com.quabezo.models.api.common.Content.class),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class),
        }));

        // Both handlers run on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ValidateUserActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountValidated", com.quabezo.models.api.user.User.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
        }));

        // Five handlers. Only onError is forced to MAIN; the other four, including the success
        // path, run on whichever thread posted.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.reviews.ReportFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCaptchaSelected", com.quabezo.ui.fragment.dialog.CaptchaDialogFragment.CaptchaSelectedEvent.class),
            new SubscriberMethodInfo("onReportStateLoaded", com.quabezo.models.api.report.ReasonState.class),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSuccess", com.quabezo.models.events.api.SuccessEvent.class),
            new SubscriberMethodInfo("onReasonSelected", com.quabezo.ui.fragment.usercontent.reviews.ReportReasonsDialogFragment.ReasonSelectedEvent.class),
        }));

        // StartedEvent and CanceledEvent, nested in PremiumDownloadManager, are also subscribed
        // with the same method names by FicheBlockFragment.
        putIndex(new SimpleSubscriberInfo(app.cells.OfflineAdViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQueued", com.quabezo.util.premium.PremiumDownloadManager.StartedEvent.class),
            new SubscriberMethodInfo("onDownloadCanceled", com.quabezo.util.premium.PremiumDownloadManager.CanceledEvent.class),
        }));

        // Takes CloseResult through a method named closeModal rather than close. The table must
        // carry the exact declared name.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ReportActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("goToPage", app.fragment.FragmentHolder.class),
            new SubscriberMethodInfo("replacePage", app.fragment.FragmentRef.class),
            new SubscriberMethodInfo("closeModal", com.quabezo.ui.activity.ModalActivity.CloseResult.class),
        }));

        // The five-argument form sets thread mode, priority and sticky explicitly; priority 0 is
        // the default. Because sticky is true, registering immediately delivers the last
        // InitFinishedEvent sent with postSticky, if there is one. Initialization that finished
        // before this activity registered is therefore still seen.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.tv.activity.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInitFinished", events.InitFinishedEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // EventBus itself posts SubscriberExceptionEvent when a handler throws, if that option is
        // enabled, which it is by default. It only logs exceptions thrown while handling a
        // SubscriberExceptionEvent, so a failure here does not loop.
        putIndex(new SimpleSubscriberInfo(com.quabezo.JVApplication.EventBusErrorHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventBusError", org.greenrobot.eventbus.SubscriberExceptionEvent.class, ThreadMode.BACKGROUND),
        }));

        // Sticky on POSTING. At registration, the latest sticky UserChangedEvent is delivered
        // synchronously inside the register call.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.profile.ProfilePageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // onResponse is keyed by Summary. Three handlers run on MAIN and two on the posting
        // thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.common.AbstractSummaryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSponso", com.quabezo.models.api.ads.SponsoWrapperWrapper.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
            new SubscriberMethodInfo("onResponse", com.quabezo.models.api.common.Summary.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBackgroundStateChanged", events.BackgroundStateEvent.class),
        }));

        // Three thread modes in one class. loadNativeAd runs on main, loadPulseAd on the poster's
        // thread, and loadHeaderBanner on a pooled thread, so these handlers may run concurrently
        // with each other.
        putIndex(new SimpleSubscriberInfo(ads.AdManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("loadNativeAd", com.quabezo.models.events.ad.NativeAdActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("loadPulseAd", com.quabezo.models.events.ad.PulseAdActionEvent.class),
            new SubscriberMethodInfo("loadHeaderBanner", com.quabezo.models.events.ad.BannerLoadEvent.class, ThreadMode.ASYNC),
        }));

        // Non-sticky UserChangedEvent on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ForumActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class),
        }));

        // onData is keyed by Search and switched to the main thread; onSearchQueryChanged stays on
        // the poster's thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.search.SearchResultPagerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchQueryChanged", com.quabezo.ui.activity.SearchActivity.SearchQueryEvent.class),
            new SubscriberMethodInfo("onData", com.quabezo.models.api.search.Search.class, ThreadMode.MAIN),
        }));

        // onData and onAnswersRetrieved both take DetailedContent on MAIN. One posted
        // DetailedContent invokes both methods of the same registered instance.
        // toggleInlineAnswers here takes LoadAnswersEvent, unlike the InlineAnswersToggle type
        // used by CommentListFragment.
        putIndex(new SimpleSubscriberInfo(app.block.CommentsBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onData", com.quabezo.models.api.common.DetailedContent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class),
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
            new SubscriberMethodInfo("refreshComment", c4.CommentChangedEvent.class),
            new SubscriberMethodInfo("toggleInlineAnswers", com.quabezo.ui.helper.cells.UserTextCardHelper.LoadAnswersEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAnswersRetrieved", com.quabezo.models.api.common.DetailedContent.class, ThreadMode.MAIN),
        }));

        // ASYNC runs this ActivityResultEvent handler on a pool thread, never on the poster's
        // thread, even when the event is posted from the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.headless.InstanceIdHeadlessFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class, ThreadMode.ASYNC),
        }));

        // onNewData and onEvent run on main, while onNoNewData runs wherever NoNewDataEvent was
        // posted.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewData", com.quabezo.models.api.common.Content.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNoNewData", com.quabezo.models.events.api.NoNewDataEvent.class),
        }));

        // Same PaletteGeneratedEvent handler as ProfileTitleBlock.
        putIndex(new SimpleSubscriberInfo(app.block.TitleBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaletteGenerated", events.PaletteGeneratedEvent.class, ThreadMode.MAIN),
        }));

        // onRegisterSuccess is POSTING while the other two are MAIN. A success posted from a
        // worker thread is handled on that worker.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.modal.RegisterModalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTokenCreated", com.quabezo.ui.fragment.headless.InstanceIdHeadlessFragment.TokenCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRegisterSuccess", com.quabezo.models.events.api.SuccessEvent.class),
            new SubscriberMethodInfo("onRegisterError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
        }));

        // The event type is nested in the subscriber itself. The handler runs on main.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPremiumIncitationRemoved", com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment.PremiumIncitationRemovedEvent.class, ThreadMode.MAIN),
        }));

        // onTabReselected runs on main; onActivityResult runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.common.list.DefaultRecyclerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTabReselected", events.TabReselectedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
        }));

        // Indexed separately from its enclosing fragment. It subscribes the same ValueHolder type
        // but switches to the main thread, whereas the fragment's onSelectedVideo stays on the
        // poster's thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.premium.DownloadedVideosFragment.ViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelectionChanged", com.quabezo.ui.activity.VideoPlayerActivity.ValueHolder.class, ThreadMode.MAIN),
        }));

        // Same close, goToPage and replacePage trio as the other modal activities, all on the
        // posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ModalActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("close", com.quabezo.ui.activity.ModalActivity.CloseResult.class),
            new SubscriberMethodInfo("goToPage", app.fragment.FragmentHolder.class),
            new SubscriberMethodInfo("replacePage", app.fragment.FragmentRef.class),
        }));

        // Content handler moved to the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.more.gallery.SlideshowFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onData", com.quabezo.models.api.common.Content.class, ThreadMode.MAIN),
        }));

        // Video handler on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.VideoPlayerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // onUploadDone takes ImageUploadDoneEvent, nested in ChangeUserImageFragment. MainActivity
        // subscribes the same type as onImageUploadDone.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ProfileActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUploadDone", com.quabezo.ui.fragment.headless.ChangeUserImageFragment.ImageUploadDoneEvent.class),
            new SubscriberMethodInfo("onUserLoaded", com.quabezo.models.events.api.SuccessEvent.class, ThreadMode.MAIN),
        }));

        // Same SponsoWrapperWrapper handler as the newsfeed and summary fragments.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.HomeLastNewsContainerView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSponso", com.quabezo.models.api.ads.SponsoWrapperWrapper.class, ThreadMode.MAIN),
        }));

        // ActivityResultEvent handler switched to the main thread, unlike most other subscribers
        // of that type.
        putIndex(new SimpleSubscriberInfo(app.block.PremiumIncitationBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class, ThreadMode.MAIN),
        }));

        // This class receives UserChangedEvent on the posting thread and not sticky.
        // ProfilePageFragment, MainActivity and HomeListFragment receive it sticky.
        putIndex(new SimpleSubscriberInfo(com.quabezo.JVApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class),
        }));

        // Both outcomes are handled on the main thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.modal.ForgottenPasswordModalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSuccess", com.quabezo.models.events.api.SuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
        }));

        // onReviewLoaded runs on main; refreshContent runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.modal.ReviewModalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReviewLoaded", com.quabezo.models.api.review.Review.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshContent", events.ReviewEvent.class),
        }));

        // Shares the ReviewEvent handler pattern with the other block and view holder entries.
        putIndex(new SimpleSubscriberInfo(app.block.PermissionsBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshContent", events.ReviewEvent.class),
        }));

        // Content handler on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.tv.fragment.MainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onContent", com.quabezo.models.api.common.Content.class),
        }));

        // onInitEnded is sticky on MAIN, so a completion posted sticky before registration is
        // delivered right after registering. If registration happens off the main thread, that
        // delivery is queued to the main looper.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInitEnded", events.InitFinishedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onFinishSplash", com.quabezo.ui.activity.SplashActivity.FinishSplashEvent.class, ThreadMode.MAIN),
        }));

        // The same four wrapper event types, with the same method names, are subscribed by
        // FicheGameFragment. When both fragments are registered, each post of one of these types
        // reaches both.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FicheTestFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("openUsersReviews", app.data.IntHolder.class),
            new SubscriberMethodInfo("openMarks", app.data.IntPair2.class),
            new SubscriberMethodInfo("openMyReviews", app.data.IntTriple.class),
            new SubscriberMethodInfo("addReview", app.data.IntValue.class),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class),
            new SubscriberMethodInfo("onVideoLoaded", com.quabezo.models.api.videos.Video.class),
        }));

        // Receives Config posts on the posting thread.
        putIndex(new SimpleSubscriberInfo(app.base.PremiumInterstitialActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateInterstitialCapping", com.quabezo.models.api.config.Config.class),
        }));

        // Five handlers. onSuccess and onCaptchaSelected run on the poster's thread; the others
        // are switched to main.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.modal.LoginModalFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCredentialRetrieved", com.quabezo.ui.fragment.headless.SmartlockDelegateFragment.CredentialRetrievedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSuccess", com.quabezo.models.events.api.SuccessEvent.class),
            new SubscriberMethodInfo("onCredentialsSaved", com.quabezo.ui.fragment.headless.SmartlockDelegateFragment.SaveFinishedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCaptchaSelected", com.quabezo.ui.fragment.dialog.CaptchaDialogFragment.CaptchaSelectedEvent.class),
        }));

        // onHeaderLayoutFinished takes HeaderLayoutEvent on the posting thread. The download
        // events are shared with OfflineAdViewHolder.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FicheBlockFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQueued", com.quabezo.util.premium.PremiumDownloadManager.StartedEvent.class),
            new SubscriberMethodInfo("onDownloadCanceled", com.quabezo.util.premium.PremiumDownloadManager.CanceledEvent.class),
            new SubscriberMethodInfo("onHeaderLayoutFinished", header.HeaderLayoutEvent.class),
        }));

        // Same ReviewEvent handler as the other block entries.
        putIndex(new SimpleSubscriberInfo(app.block.ProfileDescriptionBlock.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshContent", events.ReviewEvent.class),
        }));

        // onUserChanged is listed twice with different event types. Because resolution uses name
        // plus parameter type, each descriptor maps to a different overload. The UserChangedEvent
        // handler and onShortcut are sticky, so they receive the latest sticky event when the
        // activity registers.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPulseAdLoaded", com.quabezo.models.events.ad.PulseLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPulseClosed", com.quabezo.models.events.ad.PulseClosedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onUserChanged", com.quabezo.models.api.user.User.class),
            new SubscriberMethodInfo("onImageUploadDone", com.quabezo.ui.fragment.headless.ChangeUserImageFragment.ImageUploadDoneEvent.class),
            new SubscriberMethodInfo("onShortcut", events.ContainerBase.class, ThreadMode.MAIN, 0, true),
        }));

        // The sticky POSTING onUserChanged gets the latest UserChangedEvent during registration.
        // onPremiumStateChanged is keyed by PremiumManager.Placeholder and is not sticky.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.homepage.list.HomeListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPremiumStateChanged", com.quabezo.util.premium.PremiumManager.Placeholder.class),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Content handler on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.tv.fragment.SearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onContent", com.quabezo.models.api.common.Content.class),
        }));

        // All three handlers are POSTING. toggleInlineAnswers here uses the same LoadAnswersEvent
        // type that CommentsBlock handles on main.
        putIndex(new SimpleSubscriberInfo(app.cells.CommentViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCommentVote", c4.CommentVoteEvent.class),
            new SubscriberMethodInfo("onCommentStateChanged", c4.CommentStateEvent.class),
            new SubscriberMethodInfo("toggleInlineAnswers", com.quabezo.ui.helper.cells.UserTextCardHelper.LoadAnswersEvent.class),
        }));

        // Keyed by the fragment's nested CommentPostedEvent, not by UserComment.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.AddCommentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCommentPosted", com.quabezo.ui.fragment.usercontent.comment.AddCommentFragment.CommentPostedEvent.class),
        }));

        // Both handlers run on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.activity.ShowCommentsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onActivityResult", events.ActivityResultEvent.class),
            new SubscriberMethodInfo("onCommentStateChanged", c4.CommentStateEvent.class),
        }));

        // Eight handlers. Only toggleFavoritesStatus is forced to main, and four of them mirror
        // FicheTestFragment's wrapper-typed methods.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.block.FicheGameFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("toggleFavoritesStatus", com.quabezo.ui.fragment.dialog.SelectMachineForFavoritesFragment.FavoriteMachineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMachineSelected", app.block.GameHeaderBlock.GameIdEvent.class),
            new SubscriberMethodInfo("openGallery", app.block.ImagesBlock.ImageClickEvent.class),
            new SubscriberMethodInfo("onUserChanged", events.UserChangedEvent.class),
            new SubscriberMethodInfo("openMarks", app.data.IntPair2.class),
            new SubscriberMethodInfo("openUsersReviews", app.data.IntHolder.class),
            new SubscriberMethodInfo("openMyReviews", app.data.IntTriple.class),
            new SubscriberMethodInfo("addReview", app.data.IntValue.class),
        }));

        // onGameLoaded runs on the posting thread; onParsed runs on main.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.usercontent.reviews.MachineSpecificUsersReviewsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGameLoaded", com.quabezo.models.api.games.Game.class),
            new SubscriberMethodInfo("onParsed", com.quabezo.models.events.dalremex.ParsedEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run on main. Its CaptchaSelectedEvent is subscribed by ReportFragment and
        // LoginModalFragment.
        putIndex(new SimpleSubscriberInfo(com.quabezo.ui.fragment.dialog.CaptchaDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCaptchaEstablished", com.quabezo.models.api.captcha.CaptchaSession.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.quabezo.models.events.api.ErrorEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Uses the subscriber class stored in the info object as the key. HashMap.put replaces any
     * earlier value, so listing a class a second time would silently discard the first entry's
     * handlers.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus asks each configured index for the registering class and then, as it walks up the
     * class hierarchy, for each superclass. By default, a null answer for a class makes EventBus
     * find that class's handlers by reflection instead.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A plain map read, needing no lock because the map is only written during class
        // initialization. It gives null for any class not put above, including a class that only
        // inherits from a listed one.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches return the looked-up value unchanged, so this method returns whatever the
        // map holds for the class, or null.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that this class is not indexed here.
            return null;
        }
    }
}

/*
 * Shows one content bean as a fiche page built from blocks, and adds the page's share and download
 * menu, premium offline reading, app indexing and tracking. When the bean exists and premium is
 * active, onCreateView opens a Realm query on OfflineBean rows with the bean's id and registers
 * this class as its change listener. onStop detaches that listener and onStart re-attaches it.
 * onChange delivers a saved copy through EventBus when refreshOfflineState asked for one before
 * the query loaded. The download menu item takes a state of 1 (saved), 0 (in progress) or -1
 * (none) from that query and from the download manager.
 */
package com.quabezo.ui.fragment.block;

import blocks.Block;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.appindex.Action;
import com.google.android.gms.appindex.UserActions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.IRelatedGame;
import com.quabezo.models.interfaces.IUser;
import com.quabezo.models.premium.IOffline;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.premium.CancelDownloadDialogFragment;
import com.quabezo.ui.widget.share.ShareActionProvider;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumStatus;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.compat.CompatUtil;

import app.util.PreferencesManager;

import app.ui.pager.OnBackPressedListener;

import app.block.BaseBlock;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

import app.support.AppIndexActions;
import app.support.IntentUtil;
import app.support.NetworkUtil2;

import arrays.StringArrays;

import header.HeaderLayoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Class containing basic or common operations for block list of every Fiche page
 */
public abstract class FicheBlockFragment<T extends JVBean> extends AbstractBlockFragment<T>
        implements OnBackPressedListener, RealmChangeListener<RealmResults<OfflineBean>> {

    private static final String TAG = FicheBlockFragment.class.getSimpleName();

    /**
     * Set only by onStop after removing the listener, so onStart re-adds it only after a stop and
     * never duplicates the registration made in onCreateView.
     */
    private boolean offlineListenerDetached;
    /**
     * Set when refreshOfflineState runs before offlineResults has loaded; onChange clears it the
     * first time it sees a valid, non-empty result.
     */
    private boolean pendingOfflineRead;

    /**
     * Assigned only in onCreateView, and only when a bean is present and offline reading is
     * enabled there; otherwise it stays null, so every reader checks for null.
     */
    private RealmResults<OfflineBean> offlineResults;

    /**
     * Kept across recreation under the "imageFile" key, written in onSaveInstanceState and read
     * back in onCreate.
     */
    protected File imageFile;
    /**
     * Non-null once an app indexing action has been started, which stops onStart and
     * onReadProgress from starting another one; onStop ends it.
     */
    protected Action shareAction;
    /** Set by pages that must not register an app indexing action. */
    protected boolean appIndexDisabled;

    /**
     * Uses isInstance, so subclasses of a supported class match and a null bean never does; an
     * empty list matches nothing.
     */
    private boolean matchesBeanClass(Object bean) {
        List<Class<? extends JVBean>> supportedBeanClasses = getSupportedBeanClasses();
        if (IterUtil.isEmpty(supportedBeanClasses)) {
            return false;
        }
        for (Class<? extends JVBean> supportedBeanClass : supportedBeanClasses) {
            if (supportedBeanClass.isInstance(bean)) {
                return true;
            }
        }
        return false;
    }

    protected abstract Class<? extends JVBean> getBeanClass();

    /**
     * Defaults to the single class from getBeanClass; override it to accept several bean types in
     * isSameBean.
     */
    protected List<Class<? extends JVBean>> getSupportedBeanClasses() {
        return Collections.singletonList(getBeanClass());
    }

    /**
     * "From" is stored only when given, so later getString("From") calls return null for pages
     * opened without it.
     */
    protected static Bundle createArguments(int jvAction, JVBean bean, String fromValue) {
        Bundle args = new Bundle();
        args.putInt("jvAction", jvAction);
        args.putParcelable("bean", bean);
        if (fromValue != null) {
            args.putString("From", fromValue);
        }

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fiche_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set option menu
        setHasOptionsMenu(true);

        PreferencesManager.getInstance(getContext()).reportFlagsToCrashlytics();

        // If either check fails here, offlineResults stays null for this view, and the download
        // state always resolves to -1 or to the download manager's answer.
        if (bean != null && isOfflineEnabled()) {
            offlineResults = realm.where(OfflineBean.class).equalTo("mId", bean.getId()).findAll();
            offlineResults.addChangeListener(this);
            // When the device is offline and the bean already carries its HTML, the page shows it
            // at once instead of waiting for a network load.
            if (PremiumManager.getInstance(getContext()).isOffline() && bean instanceof IOffline && bean instanceof IHtmlContent && !TextUtils.isEmpty(((IHtmlContent) bean).getContentHtml())) {
                onNewData(bean);
            }
        }

        return view;
    }

    /**
     * The same event is rebuilt in onError and compared by equality, so its data and selected
     * machine decide which errors belong to this page.
     */
    @Override
    public JVActionEvent buildActionEvent() {
        return new JVActionEvent.Builder(jvAction)
                .data(createBeanIdArgs())
                .selectedMachine(getSelectedMachine2())
                .build();
    }

    /**
     * No machine by default; subclasses can override this to narrow the action event.
     */
    protected String getSelectedMachine2() {
        return null;
    }

    protected Bundle createBeanIdArgs() {
        Bundle args = new Bundle(1);
        args.putInt("beanId", bean.getId());
        return args;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.download) {

            // Uses only the first OfflineBean's status. For example, premium active with a loaded
            // row of status 1 gives 1 and shows the delete snackbar, status 0 offers cancellation,
            // and anything else (no premium, null, unloaded, invalid or empty results) gives -1
            // and starts a download. The casts rely on the item being visible only when
            // isDownloadable, which requires a JVContentBean.
            final int downloadState = premiumStatus.isActive()
                    && offlineResults != null && offlineResults.isLoaded() && offlineResults.isValid()
                    && !IterUtil.isEmpty(offlineResults)
                    ? offlineResults.get(0).getStatus() : -1;

            if (downloadState == 1) {
                PremiumManager.getInstance(getContext()).showDeleteSnackbar(getActivity(), (JVContentBean) this.bean, getView());
            } else if (downloadState == 0) {
                CancelDownloadDialogFragment.newInstance(new JVBean.BeanInfo(this.bean), getTrackingName()).show(getChildFragmentManager(), null);
            } else {
                PremiumManager.getInstance(getContext()).downloadContent(getActivity(), (JVContentBean) this.bean, getView(), getTrackingName());
            }

        }

        // Super is still called after the download handling, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    protected boolean isDownloadable() {
        return bean instanceof JVContentBean && isOfflineEnabled() && PremiumDownloadManager.isDownloadable(getContext(), (JVContentBean) bean);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemShare = menu.findItem(R.id.share);

        // Visibility is decided on every menu preparation, so callers refresh it with
        // invalidateOptionsMenu when load or premium state changes.
        if (!isShareable()) {
            itemShare.setVisible(false);
        } else {
            itemShare.setVisible(true);

            // A new customizer is built each time with the current share strings, so it reflects
            // the bean as loaded now.
            ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(itemShare);
            // set listener
            provider.setOnShareTargetSelectedListener(createShareListener());
            // set customizer
            provider.setShareActivityCustomizer(new ShareCustomizer(getContext(), getShareText(), getShareSubject(), getShareHtml(), getShareFallbackText()));

            // Plain-text default; ShareCustomizer replaces the extras for SMS and mail targets.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareIntentText());

            provider.setShareIntent(shareIntent);
        }

        MenuItem itemDownload = menu.findItem(R.id.download);
        if (itemDownload != null) {

            itemDownload.setVisible(isDownloadable());

            final int downloadState;
            if (premiumStatus.isActive()) {
                // a running download counts as in progress
                if (PremiumDownloadManager.getInstance(getContext()).isDownloading(bean.getId())) {
                    downloadState = 0;
                } else {
                    downloadState = offlineResults != null && offlineResults.isLoaded() && offlineResults.isValid() && !IterUtil.isEmpty(offlineResults)
                            ? offlineResults.get(0).getStatus() : -1;
                }
            } else {
                downloadState = -1;
            }

            int icon;
            int stringResource;
            // Maps 1 to the delete title and saved icon, 0 to cancel and the in-progress icon, and
            // -1 or any other status to download.
            if (downloadState == 1) {
                stringResource = R.string.delete_menu;
                icon = R.drawable.picto_bookmark_saved_toolbar;
            } else if (downloadState == 0) {
                stringResource = R.string.cancel_menu;
                icon = R.drawable.picto_bookmark_in_progress_toolbar;
            } else {
                stringResource = R.string.download_menu;
                icon = R.drawable.icon_generic_download;
            }

            itemDownload.setIcon(icon);
            itemDownload.setTitle(stringResource);
        }
    }

    protected boolean isShareable() {
        // Requires content state 3, which means the bean was loaded from the network; a saved copy
        // (state 1 or 2) is never shareable.
        return isAdded()
                && getContentState() == 3
                && bean != null
                && bean.getLinkUrl() != null
                && bean.getTitle() != null;
    }

    protected abstract String getShareText();

    protected abstract String getShareSubject();

    protected abstract String getShareHtml();

    protected abstract String getShareFallbackText();

    protected abstract String getShareIntentText();

    protected ShareActionProvider.OnShareTargetSelectedListener createShareListener() {
        return new ShareListener();
    }

    protected WarnerScreen getWarnerScreen() {
        return null;
    }

    protected Integer getWarnerPosition() {
        return null;
    }

    /**
     * Never consumes the back press, so the host keeps its default handling.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onError(ErrorEvent errorEvent) {
        // In some cases we support offline reading.
        // But we don't care about the error if content can be loaded from local device
        if (buildActionEvent().equals(errorEvent.getActionEvent()) && (!isOfflineEnabled() || !IOffline.class.isInstance(bean))) {
            Toast.makeText(getContext(), R.string.error_loading_fiche, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showErrorAndFinish(@StringRes int resId) {
        // Needs an attached activity, since it finishes it right after the toast.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // without network, leave unless the content is available offline
        if (!NetworkUtil2.isNetworkConnected(getContext())) {
            // Without network the page finishes when offline is disabled, there is no bean, or the
            // offline class has no row with the bean's id. A subclass returning a null offline
            // class stays open whenever offline is enabled and a bean exists.
            if (!isOfflineEnabled() || bean == null || (getOfflineBeanClass() != null && realm.where(getOfflineBeanClass()).equalTo("mId", bean.getId()).count() == 0)) {
                showErrorAndFinish(R.string.check_system_parameters);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("imageFile", imageFile);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers the app indexing action.
        if (shareAction == null && !appIndexDisabled && bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            shareAction = createAppIndexAction();
            UserActions.getInstance(requireContext()).start(shareAction);
        }

        // Re-attaches the Realm listener that onStop removed.
        if (offlineResults != null && offlineListenerDetached) {
            offlineListenerDetached = false;
            offlineResults.addChangeListener(this);
        }
    }

    /**
     * Returns null without a bean or a content URI; otherwise it builds a view action from the
     * bean's title and that URI.
     */
    protected Action createAppIndexAction() {
        if (bean == null) {
            return null;
        }
        final Uri contentUri = getContentUri();
        if (contentUri == null) {
            return null;
        }
        return AppIndexActions.createViewAction(requireContext(), bean.getTitle(), contentUri);
    }

    protected abstract Uri getContentUri();

    @Override
    public void onStop() {
        // Ends the indexing action and detaches the listener before super.onStop, while the
        // context is still available.
        if (shareAction != null) {
            UserActions.getInstance(requireContext()).end(shareAction);
        }

        if (offlineResults != null) {
            offlineListenerDetached = true;
            offlineResults.removeChangeListener(this);
        }

        super.onStop();
    }

    @Override
    public void onChange(RealmResults<OfflineBean> offlineBeans) {
        // Runs on every change to the query. A pending read takes the first valid row, converts it
        // to a content bean and posts it on EventBus. While offline with a known type it also
        // sends a GA event labelled "Offline_" plus the type name plus "_Read".
        if (pendingOfflineRead && offlineBeans.isValid() && !IterUtil.isEmpty(offlineBeans)) {
            pendingOfflineRead = false;
            final JVBean bean = offlineBeans.get(0).toContentBean(getContext(), true);
            EventBus.getDefault().post(bean);
            if (PremiumManager.getInstance(getContext()).isOffline() && Config.hasType(bean.getType())) {
                TagManager.ga().event(Category.E_COMMERCE, "Premium")
                        .label("Offline_" + Config.getTypeName(bean.getType()) + "_Read")
                        .tag();
            }
        }
        // Refreshed on every change so the download icon follows the row's status.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Subscribe
    public final void onHeaderLayoutFinished(HeaderLayoutEvent event) {
        // Dereferences bean without a null check, so it must be set before this event is received;
        // parallax refreshes only for this page's bean after it has loaded.
        if (event.getBeanId() == bean.getId() && beanLoaded) {
            refreshParallax();
        }
    }

    @Subscribe
    public final void onQueued(PremiumDownloadManager.StartedEvent event) {
        // A queued download for this bean refreshes the menu so the item switches to its
        // in-progress state.
        if (bean != null && event.getBeanId() == bean
                .getId() && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Subscribe
    public final void onDownloadCanceled(PremiumDownloadManager.CanceledEvent event) {
        // A cancelled download for this bean refreshes the menu back to the download state.
        if (bean != null && event.getBeanId() == bean
                .getId() && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected abstract int getDimensionIndex();


    @Override
    protected SparseArray<String> getCustomDimens() {
        SparseArray<String> customDimens = bean.customDimens();
        customDimens.put(getDimensionIndex(), getArguments().getString("From"));
        return customDimens;
    }

    /**
     * Premium activity is the only condition by default; subclasses may narrow it.
     */
    protected boolean isOfflineEnabled() {
        return premiumStatus.isActive();
    }

    protected abstract Class<? extends RealmModel> getOfflineBeanClass();

    protected int getBeanId() {
        // Returns 0 when there is no bean.
        return bean == null ? 0 : bean.getId();
    }

    protected int getContentState() {
        if (beanLoaded) {
            // Once loaded, a saved copy (IOffline) gives 2 when full and 1 when partial, and an
            // item from the network gives 3. Before, the state is 0 without a title and 1 with one.
            return bean instanceof IOffline ? (((IOffline) bean).isFull() ? 2 : 1) : 3;
        }
        return TextUtils.isEmpty(bean.getTitle()) ? 0 : 1;
    }

    @Override
    protected boolean isSameBean(Object bean) {
        return matchesBeanClass(bean) && ((JVBean) bean).getId() == this.bean.getId();
    }

    /**
     * Adds a crash breadcrumb and custom keys (id, type name, category name) for the bean shown;
     * it does nothing without a bean.
     */
    protected void logDisplay() {
        if (bean != null) {
            FirebaseCrashlytics.getInstance().log("I/" + TAG + ": Display fiche '" + bean.getTitle() + "' id:" + bean.getId() + ".");
            FirebaseCrashlytics.getInstance().setCustomKey("ID", bean.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("Type", Config.getTypeName(bean.getType()));
            FirebaseCrashlytics.getInstance().setCustomKey("Category", Config.getCategoryName(bean.getCategory()));
        }
    }

    @Override
    protected SparseArray<Float> getMetrics() {
        return bean.metrics();
    }

    /**
     * Bit 0 refreshes the options menu. All bits are then passed to each block that listens for
     * premium status, so blocks can redraw their premium parts.
     */
    @Override
    protected void notifyStatusChanged(BitSet bits) {
        super.notifyStatusChanged(bits);

        if (bits.get(0)) {
            getActivity().invalidateOptionsMenu();
        }

        if (blocks != null) {
            for (Block b : blocks) {
                if (b instanceof PremiumStatus.PremiumStatusListener) {
                    ((PremiumStatus.PremiumStatusListener) b).onStatusChanged(bits);
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> buildTrackingMap() {
        // Holds id, title, category and type, plus "From" when that argument exists and "tag
        // event" when the bean has events, joined with commas through the config converter.
        HashMap<String, String> trackingMap = new HashMap<>(3);

        trackingMap.put("id", String.valueOf(bean.getId()));
        trackingMap.put("Titre", bean.getTitle());

        trackingMap.put("Category", String.valueOf(bean.getCategory()));
        trackingMap.put("tag type", String.valueOf(bean.getType()));
        if (getArguments() != null && getArguments().getString("From") != null) {
            trackingMap.put("From", getArguments().getString("From"));
        }

        if (bean instanceof JVContentBean && ((JVContentBean) bean).getEvents() != null) {
            trackingMap.put("tag event", StringArrays.join(",", ((JVContentBean) bean).getEvents(), Config.EVENT_CONVERTER));
        }

        return trackingMap;
    }

    /**
     * Acts only when offline reading is enabled and the device is offline. With a loaded query, a
     * first row of status 1 is posted now. With an unloaded or null query, the read is deferred to
     * onChange through pendingOfflineRead. The super call always runs.
     */
    public void refreshOfflineState() {

        if (isOfflineEnabled() && PremiumManager.getInstance(getContext()).isOffline()) {
            if (offlineResults != null && offlineResults.isLoaded()) {
                if (offlineResults.isValid() && !IterUtil.isEmpty(offlineResults) && offlineResults.get(0).getStatus() == 1) {
                    EventBus.getDefault().post(offlineResults.get(0).toContentBean(getContext(), true));
                }
            } else {
                pendingOfflineRead = true;
            }
        }

        super.refreshOfflineState();
    }

    @Override
    protected void trackReadEvent() {
        super.trackReadEvent();

        HashMap<String, String> map = buildTrackingMap();
        List<Integer> machines = bean.getMachines();
        if (machines != null) {
            // Each machine posts its own "content"/"read" tag event and gets a "1" entry in the
            // map under its name.
            for (Integer machine : machines) {
                new TagEvent("content", "read", Config.getMachineName(machine)).post();
                map.put(Config.getMachineName(machine), "1");
            }
        }
        map.put("share", "no");

        if (bean instanceof IUser) {
            IUser iUser = (IUser) bean;
            // Falls back to "undefined" when no alias can be taken from the bean's user.
            String userAlias = User.getAlias(iUser.getUser(), "undefined");
            map.put("author", userAlias);
        }

        // Warner tracking needs a subclass-supplied screen and a related game, or a bean that is
        // itself a Game, that the tag manager recognizes.
        if (getWarnerScreen() != null) {
            Game game = null;

            if (bean instanceof IRelatedGame) {
                game = ((IRelatedGame) bean).getRelatedGame();
            } else if (bean instanceof Game) {
                game = (Game) bean;
            }

            WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(getContext());

            if (game != null && warnerTagManager.isWarnerGame(game)) {
                warnerTagManager.trackPageView(getWarnerScreen(), (JVBean) bean, game, getWarnerPosition());
            }
        }
    }

    @Override
    protected void onReadProgress(int progress) {
        super.onReadProgress(progress);

        // Register the app indexing action.
        if (progress >= 1 && shareAction == null && !appIndexDisabled && bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            shareAction = createAppIndexAction();
            UserActions.getInstance(requireContext()).start(shareAction);
        }

        // update menu item
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Tailors share extras to the chosen target and keeps the application context rather than the
     * one given.
     */
    private static class ShareCustomizer implements ShareActionProvider.ShareActivityCustomizer {

        private Context appContext;
        private String text;
        private String subject;
        private String html;
        private String fallbackText;

        ShareCustomizer(@NonNull Context context, String text, String subject, String html, String fallbackText) {
            this.appContext = context.getApplicationContext();
            this.text = text;
            this.subject = subject;
            this.html = html;
            this.fallbackText = fallbackText;
        }

        @Override
        public Bundle buildShareExtras(Intent intent) {
            // SMS targets get only the plain text.
            if (IntentUtil.isSmsIntent(appContext, intent)) {
                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, text);
                return bundle;

            } else if (IntentUtil.isMailIntent(appContext, intent)) {
                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_SUBJECT, subject);
                // The type is switched to HTML before the resolution check, so the check asks
                // whether the chosen component accepts text/html; if not, the fallback text is
                // sent.
                intent.setType("text/html");
                if (IntentUtil.isActivityResolvedFor(appContext, intent.getComponent(), intent)) {
                    bundle.putCharSequence(Intent.EXTRA_TEXT, CompatUtil.fromHtml(html));
                } else {
                    bundle.putString(Intent.EXTRA_TEXT, fallbackText);
                }
                return bundle;
            }
            // Returns null for any target other than SMS or mail.
            return null;
        }

        @Override
        public String getShareMimeType(Intent intent) {
            // Mail targets are shared as HTML; other targets get null.
            return IntentUtil.isMailIntent(appContext, intent) ? "text/html" : null;
        }
    }

    /**
     * Tracks a share with a GA event, a tag event naming the target package and, for recognized
     * Warner games, a Warner share; it returns false.
     */
    protected class ShareListener implements ShareActionProvider.OnShareTargetSelectedListener {

        protected WarnerTagManager warnerTagManager;

        public ShareListener() {
            this.warnerTagManager = WarnerTagManager.getInstance(getContext());
        }

        @Override
        public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
            TagManager.ga().event(Category.CRM, "Share")
                    .label("Share_" + getTrackingName())
                    .customDimens(bean.customDimens())
                    .tag();
            // Reads the target's package from the intent's component, so the intent must carry an
            // explicit component.
            new TagEvent(getScreen().toString().toLowerCase(), "share", intent.getComponent().getPackageName()).post();

            Game game = null;
            if (bean instanceof JVContentBean) {
                game = ((JVContentBean) bean).getRelatedGame();
            } else if (bean instanceof Game) {
                game = (Game) bean;
            }

            if (game != null && bean != null && getWarnerScreen() != null) {
                if (warnerTagManager.isWarnerGame(game)) {
                    warnerTagManager.trackShare(getWarnerScreen(), (JVBean) bean, game, getWarnerPosition(), intent.getComponent());
                }
            }

            return false;
        }
    }
}

/*
 * Shows a user's profile as a fixed stack of title and content blocks, built in setupBlocks from
 * the "user" and "me" arguments that newInstance stores. A profile that reaches showBean still
 * unparsed is parsed on a new thread, which posts a ParsedEvent on the EventBus; onParsed gets it
 * on the main thread and passes it to the base class's showBean. The isMe flag picks the section
 * titles, which edit buttons exist, the tracking names and the screen. For another user's profile
 * it also adds an empty-profile block and a report entry in the options menu.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.quabezo.R;
import com.quabezo.models.api.user.Profile;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.dalremex.ParsedEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.ProfileEditDescActivity;
import com.quabezo.ui.activity.ReportActivity;
import com.quabezo.ui.fragment.block.AbstractBlockFragment;
import com.quabezo.ui.fragment.modal.WebviewModalFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import deeplink.Navigator;

import app.block.EmptyProfileBlock;
import app.block.PermissionsBlock;
import app.block.ProfileBadgesBlock;
import app.block.ProfileDescriptionBlock;
import app.block.ProfileDetailsBlock;
import app.block.ProfileMachinesBlock;
import app.block.ProfileTitleBlock;

public class MyProfileFragment extends AbstractBlockFragment<Profile> {

    /**
     * Both fields are filled from the arguments in setupBlocks; user stays null when newInstance
     * got none, and buildActionEvent then sends no id.
     */
    private User user;
    private boolean isMe;

    /**
     * Opens the editor with the current description, or null when the profile has none, and
     * records a CRM analytics event; it reads bean, so it relies on a profile having been shown.
     */
    private void editDescription(View view) {
        String dalreMex = null;
        if (bean.getDescription() != null) {
            dalreMex = bean.getDescription();
        }
        ProfileEditDescActivity.start(getActivity(), dalreMex);
        TagManager.ga()
                .event(Category.CRM, "Profil")
                .label("Description")
                .tag();
    }

    private void openMachineSelection(View view) {
        Navigator.startModal(getActivity(), Navigator.ModalType.MACHINE_SELECTION);
    }

    /**
     * Opens a webview modal on a fixed contest page; this is wired to the permissions title on
     * every profile, unlike the edit and machine buttons, which exist only on one's own profile.
     */
    private void openLadderContest(View view) {
        Navigator.startModalWithArgs(
                getActivity(),
                Navigator.ModalType.WEBVIEW,
                WebviewModalFragment.createArguments("", "https://www.gaming-portal.example/concours/ladder/"));
    }

    /**
     * Runs on the worker thread started in showBean, so it must not touch views. The profile
     * reaches the base class only from onParsed.
     */
    private void parseProfileAsync(Profile profile) {
        // Parsing needs the activity and the tracking name of this page.
        profile.parseDalreMex(getActivity(), getTrackingName());
        // Posted on the default bus, so every subscriber to ParsedEvent sees it; onParsed filters
        // it only by type through isSameBean.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ParsedEvent<>(profile));
    }

    /**
     * The "me" flag is computed once here from user.isMe(), and a null user counts as another
     * user's profile; setupBlocks reads both keys back.
     */
    public static MyProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("me", user != null && user.isMe());
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public JVActionEvent buildActionEvent() {
        // Without a user the bundle stays empty, so the action event carries no id.
        Bundle data = new Bundle(1);
        if (user != null) data.putInt("id", user.getId());
        return new JVActionEvent.Builder(36).data(data).build();
    }

    @Override
    protected String getTrackingName() {
        // isMe stays false until setupBlocks reads the arguments, so earlier calls get the
        // other-profile names.
        return isMe ? "Profile_Main" : "Others_Profile_Main";
    }

    /** The blocks of the profile are tracked under the profile's own name. */
    @Override
    protected String getPageName() {
        return getTrackingName();
    }

    @Override
    protected Screen getScreen() {
        return isMe ? Screen.PROFILE_USER : Screen.OTHER_PROFILE_USER;
    }

    @Override
    protected void onError(ErrorEvent errorEvent) {

    }

    protected boolean isScrollEnabled() {
        return false;
    }

    /**
     * Accepts any Profile, not only the one handed to showBean, so onParsed forwards every parsed
     * profile posted while this fragment is subscribed.
     */
    @Override
    protected boolean isSameBean(Object o) {
        return o instanceof Profile;
    }

    @Override
    protected void onFragmentResult(int requestCode, Bundle data) {
        // Coming back from the machine selection modal triggers a read with mode 3 instead of the
        // base handling; every other request code goes to the base class.
        if (Navigator.ModalType.fromRequestCode(requestCode) == Navigator.ModalType.MACHINE_SELECTION) {
            onReadProgress(3);
        } else {
            super.onFragmentResult(requestCode, data);
        }
    }

    @Override
    protected void restoreData() {
        // restoreContext needs the activity; before any profile has been shown there is nothing to
        // restore.
        if (bean != null) bean.restoreContext(getActivity());
    }

    @Override
    protected void onReadProgress(int mode) {
        super.onReadProgress(mode);
    }

    @Override
    protected void showBean(Profile container) {
        // A null container and an already parsed one go straight to the base class; only an
        // unparsed profile takes the background path.
        if (container == null || container.isParsed()) {
            super.showBean(container);
        } else {
            // JV code parsing runs off the main thread, the result comes back through onParsed
            new Thread(() -> MyProfileFragment.this.parseProfileAsync(container)).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParsed(ParsedEvent<Profile> event) {
        if (isSameBean(event.getContainer())) {
            super.showBean(event.getContainer());
        }
    }

    // AbstractBlockFragment

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_block_profile;
    }

    @Override
    protected void setupBlocks() {
        // préparer les données
        this.user = getArguments().getParcelable("user");
        // isMe has to be set before the title strings and blocks below, which all branch on it.
        this.isMe = getArguments().getBoolean("me");
        String description = getString(isMe ? R.string.title_profile_my_desc : R.string.title_profile_desc);
        String machines = getString(isMe ? R.string.title_profile_my_machines : R.string.title_profile_machines);
        String permissions = getString(isMe ? R.string.title_profile_my_permissions : R.string.title_profile_permissions);
        String badges = getString(isMe ? R.string.title_profile_my_badges : R.string.title_profile_badges);
        String details = getString(isMe ? R.string.title_profile_my_infos : R.string.title_profile_infos);

        // ajouter les blocs d'affichage (ordre d'affichage)
        addBlock(new ProfileTitleBlock(description, isMe ? this::editDescription : null));
        addBlock(new ProfileDescriptionBlock().setExpanded(isMe));
        addBlock(new ProfileTitleBlock(machines, isMe ? this::openMachineSelection : null));
        addBlock(new ProfileMachinesBlock().setOwnProfile(isMe));
        // The permissions title keeps its button on every profile and uses its own button label.
        addBlock(new ProfileTitleBlock(permissions, this::openLadderContest).setButtonTextRes(R.string.title_profile_see_levels));
        addBlock(new PermissionsBlock());
        // Badges and details titles get no listener, so they have no button.
        addBlock(new ProfileTitleBlock(badges));
        addBlock(new ProfileBadgesBlock());
        addBlock(new ProfileTitleBlock(details));
        addBlock(new ProfileDetailsBlock());

        // profil d'un autre utilisateur
        if (!isMe) {
            // Added after the details block so it sits last; the options menu, and with it the
            // report entry, is enabled only for another user's profile.
            addBlock(new EmptyProfileBlock());
            setHasOptionsMenu(true);
        }
    }

    // Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_review_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report_review) {
            // Reports the user read in setupBlocks; this item is only reachable when
            // setHasOptionsMenu(true) was called, on another user's profile.
            ReportActivity.startAccountReport(getActivity(), user);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

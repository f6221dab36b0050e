/*
 * Base for the list pages of a profile, generic over the item type. onCreate reads "user", "me"
 * and "beanKey" from the arguments and takes the login and selection flags from the saved state
 * when there is one. For one's own profile while logged out, requestPage hands an empty content to
 * onNewData instead of requesting, and bindEmptyView shows login and register buttons.
 * refreshLoginState reloads the first page when the session's login state differs from loggedIn;
 * the sticky UserChangedEvent and a login modal result both call it. Subclasses supply the
 * tracking names and the artifact name used for the screen name and the filter data.
 */
package com.quabezo.ui.fragment.profile;

import events.UserChangedEvent;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.fragment.common.list.DefaultRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import session.SessionManager;

import org.greenrobot.eventbus.Subscribe;

import deeplink.Navigator;

public abstract class ProfilePageFragment<T extends Parcelable> extends DefaultRecyclerFragment<T> {
    /**
     * Read from "beanKey"; neither argument builder below sets that key, so it is null unless the
     * caller adds it.
     */
    protected JVBean bean;
    protected User user;
    protected boolean isMe;
    protected boolean selected;
    protected boolean loggedIn; // login state last seen by this page

    /**
     * Takes the user from the current session and sets "me" to true whatever that user's isMe
     * reports.
     */
    public static Bundle createMyProfileArguments() {
        Bundle args = new Bundle(2);
        args.putParcelable("user", SessionManager.getInstance().getSession().getUser());
        args.putBoolean("me", true);
        return args;
    }

    public static Bundle createProfileArguments(User user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("me", user != null && user.isMe());
        return args;
    }

    /**
     * The id is added only for another user's page or for one's own page while logged in; for
     * example isMe=true with loggedIn=false gives a bundle holding just "artifact".
     */
    protected Bundle createFilterData() {
        Bundle filterData = new Bundle(2);
        if (!isMe || loggedIn) {
            if (user != null) filterData.putInt("id", user.getId());
        }
        filterData.putString("artifact", getArtifactName());
        return filterData;
    }

    protected abstract String getOwnTrackingName();
    protected abstract String getOtherTrackingName();

    protected abstract String getArtifactName();

    /**
     * Comparing with the last seen state means repeated events with an unchanged login do not
     * reload; a change in either direction reloads the first page.
     */
    protected void refreshLoginState() {
        boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
        if (loggedIn != isLoggedIn) {
            loggedIn = isLoggedIn;
            loadFirstPage(true);
        }
    }

    @Override
    protected String getScreenName() {
        return isMe ? getOwnTrackingName() : getOtherTrackingName();
    }

    /**
     * Called when the page's selection state changes.
     */
    @Override
    public void onSelectionChanged(boolean isSelected) {
        super.onSelectionChanged(isSelected);
        // onDeselected runs only on a change from selected to not selected, not on repeated calls
        // with false.
        if (this.selected != isSelected) {
            this.selected = isSelected;
            if (!isSelected) onDeselected();
        }
    }

    /**
     * fragment has lost the focus
     */
    protected void onDeselected() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.user = getArguments().getParcelable("user");
        this.isMe = getArguments().getBoolean("me");
        this.bean = getArguments().getParcelable("beanKey");
        if (savedInstanceState == null) {
            // On first creation only one's own page with a user and an active session counts as
            // logged in; another user's page starts with loggedIn false.
            loggedIn = user != null && isMe && SessionManager.getInstance().getSession().isLoggedIn();
        } else {
            loggedIn = savedInstanceState.getBoolean("loggedIn");
            selected = savedInstanceState.getBoolean("selected");
        }
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("selected", selected);
        outState.putBoolean("loggedIn", loggedIn);
    }

    /**
     * Sticky, so on registration the last posted UserChangedEvent is delivered at once; final so
     * subclasses cannot skip the login check.
     */
    @Subscribe(sticky = true)
    public final void onUserChanged(UserChangedEvent event) {
        refreshLoginState();
    }

    @Override
    public void requestPage(boolean reloadData) {
        // A logged-out own page never requests; it gets empty content that still carries the
        // page's action event.
        if (isMe && !loggedIn) {
            Content<T> content = Content.emptyContent();
            content.setActionEvent(getActionEvent());
            onNewData(content);
        } else {
            super.requestPage(reloadData);
        }
    }

    @Override
    protected void bindEmptyView(View emptyView, int imageId, CharSequence title, CharSequence subtitle, boolean buttonVisible, CharSequence buttonText, View.OnClickListener buttonClickListener) {
        super.bindEmptyView(emptyView, imageId, title, subtitle, buttonVisible, buttonText, buttonClickListener);
        // The empty layout must contain empty_login_buttons; its visibility is set on every bind,
        // in both branches, so an earlier login state does not linger.
        View loginButtons = emptyView.findViewById(R.id.empty_login_buttons);
        if (isMe && !loggedIn) {
            loginButtons.setVisibility(View.VISIBLE);
            loginButtons.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startModalFromFragment(ProfilePageFragment.this, Navigator.ModalType.LOGIN, getArguments());
                }
            });
            loginButtons.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startModalFromFragment(ProfilePageFragment.this, Navigator.ModalType.REGISTER, getArguments());
                }
            });
        } else {
            loginButtons.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFilterSettingsResult(int resultCode, Bundle data) {
        // The result code is matched against the login modal's request code; a login result
        // rechecks the session instead of going through the base filter handling.
        if (resultCode == Navigator.ModalType.LOGIN.getRequestCode()) {
            refreshLoginState();
        } else {
            super.onFilterSettingsResult(resultCode, data);
        }
    }

    @Override
    protected boolean supportsExclusionFilter() {
        return false;
    }

    /**
     * Subclasses override this id; getActionEvent pairs it with the filter data.
     */
    protected int getActionEventId() {
        return 36;
    }

    @Override
    protected JVActionEvent getActionEvent() {
        return new JVActionEvent.Builder(getActionEventId()).data(createFilterData()).build();
    }

    protected abstract class Adapter extends CardViewAdapter {
        public Adapter(EasyRecyclerContainerView<T> container) {
            super(container);
        }

        @Override
        protected int getEmptyLayoutId() {
            return R.layout.empty_view_profile_page;
        }
    }
}

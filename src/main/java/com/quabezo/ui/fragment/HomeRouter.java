/*
 * Maps menu item ids and content beans to the fragments or intents the home screen shows.
 * Bottom-tab ids become a new fragment, and drawer ids become an IntentInfo holding an intent with
 * an optional request code, or open a URI directly. A profile-pager id plus a tab index becomes a
 * page fragment carrying the current user's profile arguments, and a bean becomes its detail block
 * fragment. Every method is static and shares no state, and each one returns null when nothing
 * matches, so callers must handle null.
 */
package com.quabezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.activity.ContactActivity;
import com.quabezo.ui.activity.FilterSettingsActivity;
import com.quabezo.ui.activity.PremiumSettingsActivity;
import com.quabezo.ui.activity.ProfileActivity;
import com.quabezo.ui.activity.ProfilePagerActivity;
import com.quabezo.ui.activity.SavedArticlesActivity;
import com.quabezo.ui.activity.SettingsActivity;
import com.quabezo.ui.fragment.block.AbstractBlockFragment;
import com.quabezo.ui.fragment.block.FicheFolderFragment;
import com.quabezo.ui.fragment.block.FicheGameFragment;
import com.quabezo.ui.fragment.block.FicheGuideFragment;
import com.quabezo.ui.fragment.block.FicheNewsFragment;
import com.quabezo.ui.fragment.block.FichePreviewFragment;
import com.quabezo.ui.fragment.block.FicheTestFragment;
import com.quabezo.ui.fragment.block.FicheVideoFragment;
import com.quabezo.ui.fragment.block.FicheWikiFragment;
import com.quabezo.ui.fragment.homepage.HomeForumFragment;
import com.quabezo.ui.fragment.homepage.list.JVTechHome;
import com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment;
import com.quabezo.ui.fragment.profile.FavoriteForumPageFragment;
import com.quabezo.ui.fragment.profile.FavoritesGamesPageFragment;
import com.quabezo.ui.fragment.profile.ProfilePageFragment;
import com.quabezo.ui.fragment.profile.ReviewsPageFragment;
import com.quabezo.ui.fragment.summary.GameSummaryFragment;
import com.quabezo.util.premium.PremiumManager;

import session.SessionManager;

import deeplink.Navigator;

public final class HomeRouter {
    /**
     * Builds a new fragment on each call for the four bottom tabs; any other id, including drawer
     * ids, yields null.
     */
    public static Fragment createHomeTabFragment(@androidx.annotation.NonNull Context context, @IdRes int selectedMenu) {
        Resources res = context.getResources();
        if (selectedMenu == R.id.home) {
            return NewsfeedListFragment.newInstance();
        }
        else if (selectedMenu == R.id.games) {
            return new GameSummaryFragment();
        }
        else if (selectedMenu == R.id.jvtech) {
            return new JVTechHome();
        }
        else if (selectedMenu == R.id.forums) {
            return new HomeForumFragment();
        }
        return null;
    }

    @Nullable
    public static IntentInfo resolveMenuIntent(@NonNull Activity activity, @IdRes int selectedMenu, @Nullable JVBean menuEntry) {
        Resources res = activity.getResources();
        if (selectedMenu == R.id.my_profile) {
            // Reads the user from the current session, so a session must already be available when
            // this item is chosen.
            return new IntentInfo(ProfileActivity.createIntent(activity, SessionManager.getInstance().getSession().getUser()));
        }
        else if (selectedMenu == R.id.settings) {
            return new IntentInfo(new Intent(activity, SettingsActivity.class), SettingsActivity.SETTINGS_REQUEST_CODE);
        }
        else if (selectedMenu == R.id.my_games) {
            // The pager gets its title, the tab titles array, and the menu id and bean it was
            // opened with.
            return new IntentInfo(ProfilePagerActivity.createIntent(activity,
                    res.getString(R.string.title_profile_my_games),
                    res.getStringArray(R.array.my_games_titles),
                    selectedMenu,
                    menuEntry));
        }
        else if (selectedMenu == R.id.my_forums) {
            return new IntentInfo(ProfilePagerActivity.createIntent(activity,
                    res.getString(R.string.title_profile_my_forums),
                    res.getStringArray(R.array.my_forums_titles),
                    selectedMenu,
                    menuEntry));
        }
        else if (selectedMenu == R.id.machine_filter) {
            return new IntentInfo(new Intent(activity, FilterSettingsActivity.class), FilterSettingsActivity.requestCode);
        }
        else if (selectedMenu == R.id.contact_us) {
            return new IntentInfo(new Intent(activity, ContactActivity.class));
        }
        else if (selectedMenu == R.id.premium) {
            // Non-premium users get no intent: this branch falls through to the final return null.
            if (PremiumManager.getInstance(activity).isPremium()) {
                return new IntentInfo(new Intent(activity, PremiumSettingsActivity.class), PremiumSettingsActivity.REQUEST_CODE);
            }
        }
        else if (selectedMenu == R.id.cgu) {
            // The three policy links share the "HomePage_" tag, and since no activity result is
            // needed, control reaches return null.
            Navigator.openUri(activity, Uri.parse(activity.getString(R.string.cgu_url)), "HomePage_");
        }
        else if (selectedMenu == R.id.privacy) {
            Navigator.openUri(activity, Uri.parse(activity.getString(R.string.privacy_policy_url)), "HomePage_");
        }
        else if (selectedMenu == R.id.ad_id_policy) {
            Navigator.openUri(activity, Uri.parse(activity.getString(R.string.ad_id_policy_url)), "HomePage_");
        }
        else if (selectedMenu == R.id.bookmarks) {
            return new IntentInfo(new Intent(activity, SavedArticlesActivity.class), SettingsActivity.SETTINGS_REQUEST_CODE);
        }
        return null;
    }

    /**
     * Pairs an intent with an optional request code; the one-argument constructor leaves
     * requestCode null, which tells callers that no code was given. The constructors are
     * package-private, so only this package creates instances.
     */
    public static class IntentInfo {
        private Intent intent;
        private Integer requestCode;
        private Bundle extras;

        public Bundle getExtras() {
            return extras;
        }

        public Intent getIntent() {
            return intent;
        }

        public Integer getRequestCode() {
            return requestCode;
        }

        IntentInfo(Intent intent) {
            this.intent = intent;
        }

        /**
         * The int is boxed into the Integer field, so a request code of 0 still reads as non-null.
         */
        IntentInfo(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Builds the page for one tab of a profile pager. Tab 0 gives the first page and any other
     * value gives the second; for example, currentTab 1 or 3 under my_games both give
     * ReviewsPageFragment.
     */
    public static Fragment createProfileTabFragment(@IdRes int selectedMenu, int currentTab) {
        if (selectedMenu == R.id.my_games) {
            Fragment fragment;
            if (currentTab == 0)
                fragment = new FavoritesGamesPageFragment();
            else
                fragment = new ReviewsPageFragment();
            // The my-profile arguments become the fragment's whole bundle, because these fragments
            // are created directly.
            fragment.setArguments(ProfilePageFragment.createMyProfileArguments());
            return fragment;
        }
        else if (selectedMenu == R.id.my_forums) {
            Fragment fragment;
            if (currentTab == 0)
                fragment = FavoriteForumPageFragment.newInstance("forums");
            else
                fragment = FavoriteForumPageFragment.newInstance("topics");
            // Here the my-profile arguments are merged into the bundle already set by newInstance
            // instead of replacing it, so the values it stored survive. A fragment without
            // arguments would throw NullPointerException at this call.
            fragment.getArguments().putAll(ProfilePageFragment.createMyProfileArguments());
            return fragment;
        }
        return null;
    }

    // Picks the detail fragment from the bean's category first, then from its type
    public static AbstractBlockFragment createBlockFragment(JVBean jvBean, String url) {
        // Category checks run before any type check, so a bean with category 50 and type 55 gets
        // FicheNewsFragment rather than the preview. Category 8 beans are cast to Game, so they
        // must be Game instances or a ClassCastException follows.
        if (8 == jvBean.getCategory()) {
            return FicheGameFragment.newInstance((Game) jvBean, url);
        } else if (50 == jvBean.getCategory()) {
            return FicheNewsFragment.newInstance(jvBean, url);
        } else if (13 == jvBean.getCategory()) {
            return FicheVideoFragment.newInstance(jvBean, url);
        } else if (55 == jvBean.getType()) {
            return FichePreviewFragment.newInstance(jvBean, url);
        } else if (77 == jvBean.getType()) {
            return FicheGuideFragment.newInstance2(jvBean, url);
        } else if (56 == jvBean.getType() ||
                57 == jvBean.getType() ||
                76 == jvBean.getType()) {
            return FicheTestFragment.newInstance(jvBean, url);
        } else if (53 == jvBean.getType() ||
                67 == jvBean.getType()) {
            return FicheFolderFragment.newInstance(jvBean, url);
        } else if (104 == jvBean.getType() ||
                74 == jvBean.getType()) {
            return FicheWikiFragment.newInstance(jvBean, url);
        }
        // A bean matching none of the listed categories or types gets null, so the caller needs
        // its own fallback.
        return null;
    }
}

/*
 * Hosts a pager of profile pages for one user. newInstance stores the user, the page titles, a
 * default page of 0 and a menu item id, and createPagerAdapter hands these with the child fragment
 * manager to ProfilePagerAdapter. The menu item id chooses which page fragments are built, and
 * each gets createProfileArguments for the same user.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.ui.fragment.common.PagerFragment;

public class ProfilePagerFragment extends PagerFragment {
    private User user;

    /**
     * The default page is always 0; the number of pages follows the pageTitles array.
     */
    public static ProfilePagerFragment newInstance(User user, String[] pageTitles, @IdRes int menuItemId) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putStringArray("pageTitles", pageTitles);
        args.putInt("defaultPage", 0);
        args.putInt("menuItemId", menuItemId);
        ProfilePagerFragment fragment = new ProfilePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.user = getArguments().getParcelable("user");
    }

    @Override
    protected androidx.viewpager.widget.PagerAdapter createPagerAdapter() {
        return new ProfilePagerAdapter(getChildFragmentManager(), getArguments().getStringArray("pageTitles"), menuItemId, viewPager, user);
    }

    private static class ProfilePagerAdapter extends PagerAdapter {
        private User user;

        public ProfilePagerAdapter(FragmentManager fm, String[] pageTitles, int menuItemId, @NonNull ViewPager container, User user) {
            super(fm, pageTitles, menuItemId, container, null);
            this.user = user;
        }

        @Override
        protected Fragment createFragment(int position) {
            // For the games menu, position 0 is favorites and any other position reviews; for the
            // forums menu, 0 lists forums and any other topics; any other menu id returns null.
            if (menuItemId == R.id.my_games) {
                Fragment fragment = position == 0 ? new FavoritesGamesPageFragment() : new ReviewsPageFragment();
                fragment.setArguments(ProfilePageFragment.createProfileArguments(user));
                return fragment;
            } else if (menuItemId == R.id.my_forums) {
                Fragment fragment = position == 0 ? FavoriteForumPageFragment.newInstance("forums") : FavoriteForumPageFragment.newInstance("topics");
                // The profile keys are added to the bundle the fragment already holds instead of
                // replacing it, so what newInstance put there is kept.
                fragment.getArguments().putAll(ProfilePageFragment.createProfileArguments(user));
                return fragment;
            }
            return null;
        }
    }
}

/*
 * Android fragment base that hands its view creation and its app bar, collapsing toolbar,
 * coordinator layout and toolbar access to a single EasyCoordinatorFragmentDelegate. The delegate
 * is created lazily on first use, which happens in the constructor when init receives this
 * fragment, and each later call reuses that same instance. onCreateView lets the delegate build
 * the view, then calls the completeCoordinator hook before returning it, so subclass setup in that
 * hook runs once the delegate's view exists.
 */
package com.gardenor.core.coordinator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gardenor.core.coordinator.delegates.EasyCoordinatorFragmentDelegate;
import com.gardenor.core.coordinator.interfaces.IEasyCoordinatorFragment;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;

public abstract class EasyCoordinatorFragment extends Fragment implements IEasyCoordinatorFragment
{
    /*
       ___ ___  _  _  ___ _____ _  _ _   _ ___ _____ ___  ___
      / __/ _ \| \| / __|_   _| _ \ | | / __|_   _/ _ \| _ \
     | (_| (_) | .` \__ \ | | |   / |_| \__ \ | || (_) |   /
      \___\___/|_|\_|___/ |_| |_|_\\___/|___/ |_| \___/|_|_\

    */
    public EasyCoordinatorFragment()
    {
        super();
        // The getter creates the delegate here, so it is bound to this fragment before any
        // lifecycle callback can reach it.
        getEasyCoordinatorDelegate().init(this);
    }


    /*
      ___ ___ ___  _____   _ _____ ___
     | _ \ _ \ __|/ _ \ \ / /_   _|_ _|
     |  _/   / _|| (_) \ V /  | |  | |
     |_| |_|_\___|\___/ \_/   |_| |___|

    */
    private EasyCoordinatorFragmentDelegate mDelegate;

    public AppBarLayout getEasyAppBarLayout()
    {
        // Forwards to the delegate, as do the three getters below; each returns whatever the
        // delegate currently holds.
        return getEasyCoordinatorDelegate().getEasyAppBarLayout();
    }

    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout()
    {
        return getEasyCoordinatorDelegate().getEasyCollapsingToolbarLayout();
    }

    public EasyCoordinatorLayout getEasyCoordinatorLayout()
    {
        return getEasyCoordinatorDelegate().getEasyCoordinatorLayout();
    }

    public Toolbar getEasyToolbar()
    {
        return getEasyCoordinatorDelegate().getEasyToolbar();
    }

    /*
        _ _____   _____ ___  ___   ___  ___ ___ __  __ ___ ___ ___  ___  ___
      _| |_ _\ \ / / __| _ \/ _ \ | __|/ __| __|  \/  |_ _/ _ \   \/ __|/ __|
     |_   _|  \ V /| _||   / (_) || _||\__ \ _|| |\/| || | (_) | |) \__ \ |_
       |_|_|    |_| |___|_|_\\___/ |___|___/___|_|  |_|___\___/|___/|___/\__|

    */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final View toReturn = getEasyCoordinatorDelegate().onCreateView(inflater, container, savedInstanceState);

        // Runs after the delegate has built the view and before the framework receives it, so
        // overrides can work on the inflated views.
        completeCoordinator();

        return toReturn;
    }

    /*
      __  __ ___ _____ _  _  ___  ___  ___
     |  \/  | __|_   _| || |/ _ \|   \/ __|
     | |\/| | _|  | | | __ | (_) | |) \__ \
     |_|  |_|___| |_| |_||_|\___/|___/|___/

    */
    public void completeCoordinator() {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutId()
    {
        // Returns 0 unless a subclass overrides it.
        return 0;
    }

    public void setToolbarTitle(@Nullable final String title)
    {
        getEasyCoordinatorDelegate().setToolbarTitle(title);
    }

    private EasyCoordinatorFragmentDelegate getEasyCoordinatorDelegate()
    {
        synchronized (this)
        {
            // Locking on the fragment makes the null check and the creation one step, so
            // concurrent first calls cannot build two delegates.
            if(mDelegate == null)
            {
                mDelegate = new EasyCoordinatorFragmentDelegate();
            }

            return mDelegate;
        }
    }
}

/*
 * Holds one Fragment, set once by the constructor and returned unchanged by getFragment.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public class FragmentHolder {
    private Fragment fragment;

    public FragmentHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}

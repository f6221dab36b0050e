/*
 * Wraps one Fragment given at construction and returns it unchanged from getFragment.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public class FragmentRef {
    private Fragment fragment;

    public FragmentRef(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}

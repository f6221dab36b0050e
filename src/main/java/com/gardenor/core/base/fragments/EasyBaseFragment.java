package com.gardenor.core.base.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the core screens.
 */
public abstract class EasyBaseFragment extends Fragment {
}

package com.gardenor.core.ads.immersive.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;

/**
 * Builds the child page of a panel whose bottom asset is not a video. The app names its
 * implementation by class; it is instantiated with its public no-argument constructor.
 */
public interface EasyImmersiveFragmentCreator {

    @NonNull
    Fragment createChildFragment(int adId, Skin skin, @NonNull Panel panel);
}

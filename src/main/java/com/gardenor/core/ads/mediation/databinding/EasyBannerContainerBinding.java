/*
 * View binding for the easy_banner_container layout, whose root view is itself an
 * EasyMediationBannerContainer. Both rootView and easyBannerContainer hold that same view, and the
 * inflate overloads end in bind.
 */
package com.gardenor.core.ads.mediation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.gardenor.core.ads.mediation.R;
import com.gardenor.core.ads.mediation.views.EasyMediationBannerContainer;

public final class EasyBannerContainerBinding implements ViewBinding {
  @NonNull
  private final EasyMediationBannerContainer rootView;

  @NonNull
  public final EasyMediationBannerContainer easyBannerContainer;

  private EasyBannerContainerBinding(@NonNull EasyMediationBannerContainer rootView,
      @NonNull EasyMediationBannerContainer easyBannerContainer) {
    this.rootView = rootView;
    this.easyBannerContainer = easyBannerContainer;
  }

  @Override
  @NonNull
  public EasyMediationBannerContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyBannerContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyBannerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done below by hand. So
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.easy_banner_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyBannerContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast straight to the container type, so a layout whose root is a different view
    // fails here with ClassCastException.
    EasyMediationBannerContainer easyBannerContainer = (EasyMediationBannerContainer) rootView;
    return new EasyBannerContainerBinding((EasyMediationBannerContainer) rootView,
        easyBannerContainer
    );
  }
}

/*
 * Hosts a SlideshowFragment full screen inside a FrameLayout built in code. The two factories only
 * return Intents, which the caller must start. start uses dataMode 0 with just the pictures.
 * startWithPaging uses dataMode 1 and also adds a machine string and a Paging object. onCreate
 * hands the whole extras bundle to the fragment as its arguments.
 */
package com.quabezo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.common.Paging;
import com.quabezo.ui.fragment.more.gallery.SlideshowFragment;
import com.gardenor.util.screen.ImmersiveUtil;

import java.util.ArrayList;
import java.util.Collection;

import app.base.PremiumInterstitialActivity;

public class SlideshowActivity extends PremiumInterstitialActivity {

    public static Intent startWithPaging(Context context, int pageId, String machine, @NonNull Collection<String> pictures, Paging paging, int initialSlide) {
        return new Intent(context, SlideshowActivity.class)
            .putExtra("dataMode", 1)
            .putExtra("beanId", pageId)
            .putExtra("machine", machine)
            .putStringArrayListExtra("data", new ArrayList<>(pictures))
            .putExtra("paging", paging)
            .putExtra("initialPosition", initialSlide);
    }

    public static Intent start(Context context, int pageId, @NonNull Collection<String> pictures, int initialSlide) {
        return new Intent(context, SlideshowActivity.class)
            .putExtra("dataMode", 0)
            .putExtra("beanId", pageId)
            .putStringArrayListExtra("data", new ArrayList<>(pictures))
            .putExtra("initialPosition", initialSlide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A failure to enter immersive mode is printed and ignored, so the slideshow still opens.
        try {
            //en full ecran
            ImmersiveUtil.setImmersiveFullscreenMode(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FrameLayout frameLayout = new FrameLayout(this);
        // The container needs this id both for the add below and for the fragment manager to
        // restore the fragment after recreation.
        frameLayout.setId(R.id.content_container);
        setContentView(frameLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Only on first creation, so a restored fragment is not added twice.
        if (savedInstanceState == null) {
            Fragment fragment = new SlideshowFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment).commit();
        }
    }

    @Override protected void onResume() {
        // Immersive mode is applied again on every return to the foreground, before the superclass
        // resume runs.
        try {
            //en full ecran
            ImmersiveUtil.setImmersiveFullscreenMode(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}

package com.quabezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.helper.ResultPropagator;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;

public class JVImmersiveActivity extends EasyImmersiveActivity {
    private ResultPropagator resultPropagator = new ResultPropagator();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this result before onStart and onResume, so the propagator receives it
        // here and dispatch() runs afterwards.
        resultPropagator.setResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTabsHelperFragment.attachTo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultPropagator.dispatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // dispatch() is called from both onStart and onResume, so both can follow a delivered
        // result.
        resultPropagator.dispatch();
    }
}

package com.quabezo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;

/**
 * Shows one fragment, given by class and arguments, under a toolbar with the given title: the
 * "see all" lists and the list pages that links open.
 */
public class DefaultFragmentToolbarActivity extends BasePlayerActivity {

    public static Intent createIntent(Context context, String title, Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        return new Intent(context, DefaultFragmentToolbarActivity.class)
                .putExtra("title", title)
                .putExtra("fragmentClass", fragmentClass.getName())
                .putExtra("fragmentArgs", fragmentArgs);
    }

    public static Intent getIntent(Context context, String title, Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        return createIntent(context, title, fragmentClass, fragmentArgs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra("fragmentArgs");
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragmentClass"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}

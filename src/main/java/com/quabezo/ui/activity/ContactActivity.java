package com.quabezo.ui.activity;

import android.os.Bundle;

import com.quabezo.R;
import com.quabezo.ui.fragment.common.WebViewFragment;

import base.BaseLayoutActivity;

/**
 * The contact form (menu "contact_us", and the support link of the rating prompt): the site's
 * contact page in a web view.
 */
public class ContactActivity extends BaseLayoutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.contact_title);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebViewFragment.newInstance(getString(R.string.contact_url)))
                    .commit();
        }
    }
}

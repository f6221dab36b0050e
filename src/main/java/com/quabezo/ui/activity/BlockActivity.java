package com.quabezo.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.fragment.HomeRouter;

import deeplink.Navigator;

/**
 * Shows one bean's page, picked by HomeRouter.createBlockFragment. The bean comes whole in the
 * "bean" extra, or as a "beanInfo" extra from which an empty bean is built and the page loads the
 * rest. "From" names the screen that opened it.
 */
public class BlockActivity extends BasePlayerActivity {
    public static final int REQUEST_CODE = Navigator.nextUniqueId();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_block;
    }

    private JVBean readBean() {
        JVBean bean = getIntent().getParcelableExtra("bean");
        if (bean == null) {
            JVBean.BeanInfo beanInfo = getIntent().getParcelableExtra("beanInfo");
            if (beanInfo != null) {
                bean = JVBean.createEmptyBean(beanInfo);
            }
        }
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        // After recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            JVBean bean = readBean();
            Fragment fragment = bean == null ? null : HomeRouter.createBlockFragment(bean, getIntent().getStringExtra("From"));
            if (fragment == null) {
                // Nothing can show this bean.
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}

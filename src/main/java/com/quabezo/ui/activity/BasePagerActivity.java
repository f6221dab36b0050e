package com.quabezo.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.ui.fragment.HomeRouter;
import com.quabezo.ui.fragment.common.PagerFragment;

/**
 * Swipes between bean pages, each built by HomeRouter.createBlockFragment. Subclasses give the
 * adapter and say what happens when a page becomes current. The starting page is the "position"
 * extra; "From" is handed to every page.
 */
public abstract class BasePagerActivity extends BasePlayerActivity {
    protected ViewPager viewPager;
    protected BeanPagerAdapter pagerAdapter;
    protected ActionBar actionBar;

    public abstract class BeanPagerAdapter extends FragmentStatePagerAdapter {
        /** The pages alive in the pager, by position. */
        private final SparseArray<Fragment> pages = new SparseArray<>();

        public BeanPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        protected abstract JVBean getBean(int position);

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = HomeRouter.createBlockFragment(typed(getBean(position)), getIntent().getStringExtra("From"));
            if (fragment.getArguments() != null) {
                // Only the page shown first counts as the current one until the user swipes.
                fragment.getArguments().putBoolean("defaultPage", viewPager != null && viewPager.getCurrentItem() == position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            pages.put(position, (Fragment) page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * A folder's pages come as plain content beans; each page is given an empty bean of its own
         * kind, which it then loads.
         */
        private JVBean typed(JVBean bean) {
            if (bean == null || (bean.getClass() != JVContentBean.class && bean.getClass() != JVBean.class)) {
                return bean;
            }
            JVBean typed = JVBean.createEmptyBean(new JVBean.BeanInfo(bean));
            if (typed instanceof JVContentBean && bean instanceof JVContentBean) {
                ((JVContentBean) typed).setChild(((JVContentBean) bean).isChild());
            }
            return typed == null ? bean : typed;
        }

        /** Tells each live page whether it is now the current one. */
        void dispatchSelection(int selected) {
            for (int i = 0; i < pages.size(); i++) {
                Fragment page = pages.valueAt(i);
                if (page instanceof PagerFragment.OnPageSelectedListener) {
                    ((PagerFragment.OnPageSelectedListener) page).onSelectionChanged(pages.keyAt(i) == selected);
                }
            }
        }
    }

    protected static Bundle createArgs(int position, String fromSource) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("From", fromSource);
        return args;
    }

    protected abstract BeanPagerAdapter createAdapter();

    protected abstract void onPageChanged(int position);

    protected int getSelectedIndex() {
        return getIntent().getIntExtra("position", 0);
    }

    /**
     * Runs in onCreate before the adapter is made; subclasses load their beans here.
     */
    protected void initPager(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        initPager(savedInstanceState);
        viewPager = findViewById(R.id.pager);
        pagerAdapter = createAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.dispatchSelection(position);
                onPageChanged(position);
            }
        });

        if (savedInstanceState == null) {
            int selected = getSelectedIndex();
            if (selected < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(selected, false);
            }
            if (pagerAdapter.getCount() > 0) {
                onPageChanged(viewPager.getCurrentItem());
            }
        }
    }
}

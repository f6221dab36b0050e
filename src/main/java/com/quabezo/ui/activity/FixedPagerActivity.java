/*
 * Pages through a fixed array of beans taken from the intent, with no further loading. The adapter
 * unpacks the array once and tags each page fragment with its position and the page total. On each
 * page change, content beans are marked read and the title shows the position out of the total. A
 * PageMoveEvent on the EventBus scrolls the pager to the requested page.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FixedPagerActivity extends BasePagerActivity {
    private class FixedPagerAdapter extends BasePagerActivity.BeanPagerAdapter {
        private JVBean[] beans;

        public FixedPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Array extras come back as Parcelable[], so each entry is cast to JVBean; a missing
            // extra leaves beans null and the pager empty.
            Parcelable[] parcelables = getIntent().getParcelableArrayExtra("beans");
            if (parcelables != null) {
                this.beans = new JVBean[parcelables.length];
                for (int i = 0; i < beans.length; i++)
                    beans[i] = (JVBean) parcelables[i];
            }
        }

        @Override
        protected JVBean getBean(int position) {
            return beans[position];
        }

        @Override
        public int getCount() {
            return beans == null ? 0 : beans.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = super.getItem(position);
            // Position and total are added to the fragment's existing arguments, or to a new
            // bundle if it has none; for example, page 3 of 10 gets position 2 and totalPages 10.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }
            args.putInt("position", position);
            args.putInt("totalPages", beans.length);
            return fragment;
        }
    }

    public static class PageMoveEvent {
        private int position;
        public PageMoveEvent(int page) {
            this.position = page;
        }
    }

    public static Intent createIntent(
            Context context,
            JVBean[] beans,
            int position,
            String fromSource) {
        // The adapter reads the beans back from the "beans" extra.
        return new Intent(context, FixedPagerActivity.class)
                .putExtra("beans", beans)
                .putExtras(createArgs(position, fromSource));
    }

    public static void start(
            Activity activity,
            JVBean[] beans,
            int position,
            String fromSource) {
        activity.startActivity(createIntent(activity, beans, position, fromSource));
    }

    @Override
    protected BeanPagerAdapter createAdapter() {
        return new FixedPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void onPageChanged(int position) {
        JVBean bean = ((FixedPagerAdapter) pagerAdapter).beans[position];
        if (bean != null && bean instanceof JVContentBean)
            ReadStore.getInstance().markRead(realm, bean.getId());
        if (actionBar != null)
            actionBar.setTitle((position + 1) + " / " + pagerAdapter.getCount());
    }

    /**
     * Runs on the main thread because it moves the view pager, and it scrolls smoothly to the
     * event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void moveToPage(PageMoveEvent event) {
        if (viewPager != null)
            viewPager.setCurrentItem(event.position,true);
    }
}

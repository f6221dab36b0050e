/*
 * Pages through a list of saved items taken from JVBeanListCache under the token in the launching
 * intent, leaving out null entries and category 13. It opens on the item whose id matches the
 * selectedId extra, marks each page read and sets the action bar title as pages change, and drops
 * the cached list when destroyed.
 */
package com.quabezo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.util.JVBeanListCache;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;

import java.util.List;

public class OfflinePagerActivity extends BasePagerActivity {
    private List<JVContentBean> beans;

    /**
     * The From extra is always Saved for intents built here.
     */
    public static Intent createIntent(Context context, String token, int id) {
        return (new Intent(context, OfflinePagerActivity.class))
                .putExtra("token", token)
                .putExtra("selectedId", id)
                .putExtra("From", "Saved");
    }

    @Override
    protected BeanPagerAdapter createAdapter() {
        return new OfflinePagerAdapter(this.getSupportFragmentManager());
    }

    @Override
    protected int getSelectedIndex() {
        // Returns the index of the first bean with that id, or 0 when the extra is missing (-1) or
        // no id matches. For ids [7, 12, 30] and selectedId 12 the result is 1.
        int selectedId = this.getIntent().getIntExtra("selectedId", -1);

        for (int i = 0; i < this.beans.size(); ++i) {
            if (this.beans.get(i).getId() == selectedId) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected void initPager(Bundle savedInstanceState) {
        super.initPager(savedInstanceState);
        // Category 13 entries are left out of the pager
        this.beans = ImmutableList.copyOf(Iterables.filter(JVBeanListCache.getInstance().get(this.getIntent().getStringExtra("token")),
                new Predicate<JVContentBean>() {
            @Override
            public boolean apply(JVContentBean bean) {
                // Nulls must be filtered out here because ImmutableList.copyOf throws on null
                // elements.
                return bean != null && bean.getCategory() != 13;
            }
        }));
    }

    @Override
    protected void onPageChanged(int position) {
        JVBean bean = (JVBean)this.beans.get(position);
        if (bean != null) {
            ReadStore.getInstance().markRead(this.realm, bean.getId());
            if (this.actionBar != null) {
                this.actionBar.setTitle(bean.getTitle());
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The token's entry is dropped from the shared cache once the pager is destroyed.
        JVBeanListCache.getInstance().remove(this.getIntent().getStringExtra("token"));
    }

    private class OfflinePagerAdapter extends BasePagerActivity.BeanPagerAdapter {
        public OfflinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected JVBean getBean(int position) {
            return (JVBean)OfflinePagerActivity.this.beans.get(position);
        }

        @Override
        public int getCount() {
            // Reports 0 while beans is still null, before initPager assigns it.
            return OfflinePagerActivity.this.beans == null ? 0 : OfflinePagerActivity.this.beans.size();
        }
    }
}

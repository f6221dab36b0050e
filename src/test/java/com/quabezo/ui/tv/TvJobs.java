package com.quabezo.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.tv.activity.MainActivity;
import com.quabezo.ui.tv.activity.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Launcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the TV job tests share: the start from the TV launcher and the rows of a leanback screen. */
final class TvJobs {

    private TvJobs() {
    }

    /** Starts the LEANBACK_LAUNCHER activity and follows it past its splash (held at least 2 s). */
    static MainActivity startTv(Launcher launcher) {
        Activity shown = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (int i = 0; i < 10 && !(shown instanceof MainActivity); i++) {
            launcher.settle();
            shown = launcher.current();
        }
        assertTrue("TV home: " + shown, shown instanceof MainActivity);
        return (MainActivity) shown;
    }

    static BrowseFragment browse(MainActivity main) {
        return (BrowseFragment) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /** Waits (running the looper) until the rows' requests are answered, then finds the row. */
    static ListRow row(Launcher launcher, ObjectAdapter rows, String header) {
        for (int i = 0; i < 20; i++) {
            for (int r = 0; r < rows.size(); r++) {
                final ListRow row = (ListRow) rows.get(r);
                if (header.equals(row.getHeaderItem().getName()) && row.getAdapter().size() > 0) {
                    return row;
                }
            }
            launcher.settle();
        }
        fail("no row " + header + " with items");
        return null;
    }

    static List<String> titles(ListRow row) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getAdapter().size(); i++) {
            final Object item = row.getAdapter().get(i);
            titles.add(item instanceof JVBean ? ((JVBean) item).getTitle() : String.valueOf(item));
        }
        return titles;
    }

    static Object item(ListRow row, String title) {
        for (int i = 0; i < row.getAdapter().size(); i++) {
            final Object item = row.getAdapter().get(i);
            if (item instanceof JVBean && title.equals(((JVBean) item).getTitle())) {
                return item;
            }
        }
        fail("no item " + title + " in " + titles(row));
        return null;
    }

    /** The card the row's presenter makes for the item, as the user focuses and clicks it. */
    static Presenter.ViewHolder card(Activity activity, ListRow row, Object item) {
        final Presenter presenter = row.getAdapter().getPresenter(item);
        final Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(activity));
        presenter.onBindViewHolder(holder, item);
        return holder;
    }
}

/*
 * Wraps the four-title Titles adapter in WrappingRecyclerAdapter with an ad at position 1 and
 * shows it in a RecyclerView with a LinearLayoutManager. layOut measures and lays the list out by
 * hand. The test changes item 2 and inserts item 3, notifying only the inner adapter each time. It
 * then expects the wrapper to update the matching rows, each one past the ad: "C" at row 3, "x" at
 * row 4, and "d" moved to row 5.
 */
package app.melsadex.ad;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WrappingRecyclerAdapterTest {

    /** The app's list: one text row per title. */
    private static class Titles extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A mutable copy, so the test can replace and insert titles.
         */
        final List<String> titles = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }

    private static void layOut(RecyclerView list) {
        // The list is measured at exactly 480 by 2000 pixels and laid out with no window, so the
        // rows the test reads have bound holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static String textAt(RecyclerView list, int row) {
        // Reads the text of the holder bound at that adapter position.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView).getText().toString();
    }

    @Test
    public void aChangeOrInsertAfterTheAdUpdatesTheRowsOfThoseItems() {
        Titles titles = new Titles();
        // Null first argument; only the wrapped adapter is supplied.
        WrappingRecyclerAdapter adapter = new WrappingRecyclerAdapter(null, titles);
        adapter.setAdPosition(1);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        layOut(list);
        // Rows are a, ad, b, c, d, so item 2, "c", is row 3.
        assertEquals("c", textAt(list, 3));

        titles.titles.set(2, "C");
        // Only the inner adapter is notified; the wrapper has to pass the change on, shifted past
        // the ad.
        titles.notifyItemChanged(2);
        // A fresh layout rebinds the changed row before it is read.
        layOut(list);
        assertEquals("C", textAt(list, 3));

        titles.titles.add(3, "x");
        titles.notifyItemInserted(3);
        layOut(list);
        // After the insert the rows are a, ad, b, C, x, d.
        assertEquals("x", textAt(list, 4));
        assertEquals("d", textAt(list, 5));
    }
}

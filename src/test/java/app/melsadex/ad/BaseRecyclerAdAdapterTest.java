/*
 * Rows wraps five app rows in BaseRecyclerAdAdapter; row ids are 100 plus the index and every view
 * type is 7. The first test sets an ad slot at 2 and checks the result. The count grows to 6, row
 * 2 gets type 19101991 and id 2, and every later row maps back one index, so row 3 is index 2 (id
 * 102) and row 5 is index 4 (id 104). The second test shows that a slot equal to the row count
 * adds a last row, and a slot past it adds none.
 */
package app.melsadex.ad;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRecyclerAdAdapterTest {

    /** Five rows of the app's list, each row's id being 100 + its index, its type 7. */
    private static class Rows extends BaseRecyclerAdAdapter<RecyclerView.ViewHolder> {
        @Override
        public long getWrappedItemId(int position) {
            // Ids carry the index, so a shifted row shows which wrapped row it is, for example 102
            // for index 2.
            return 100 + position;
        }

        @Override
        public int getWrappedViewType(int position) {
            // One fixed type sets the app's rows apart from the ad row's type.
            return 7;
        }

        @Override
        public void bindWrappedViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder createWrappedViewHolder(ViewGroup parent, int position) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onWrappedAttached(RecyclerView.ViewHolder holder) {
        }

        @Override
        public void onWrappedDetached(RecyclerView.ViewHolder holder) {
        }

        @Override
        public int getWrappedCount() {
            return 5;
        }

        @Override
        public void invalidate() {
        }

        @Override
        public void notifyChanged() {
        }
    }

    @Test
    public void theAdSlotTakesOneRowAndShiftsTheRowsAfterIt() {
        Rows rows = new Rows();
        assertEquals(5, rows.getItemCount());

        rows.setAdPosition(2);

        assertEquals(6, rows.getItemCount());
        // Row 1 is before the slot, so it keeps its own id, 101.
        assertEquals(101, rows.getItemId(1));
        assertEquals(19101991, rows.getItemViewType(2));
        // The ad row's id equals its slot position in this setup.
        assertEquals(2, rows.getItemId(2));
        assertEquals(7, rows.getItemViewType(3));
        assertEquals(102, rows.getItemId(3));
        // Adapter row 5 less the one ad row is index 4, so 100 + 4.
        assertEquals(104, rows.getItemId(5));
    }

    @Test
    public void aSlotPastTheEndAddsNoRow() {
        Rows rows = new Rows();
        // Slot 5 equals the count of 5, so the ad becomes a sixth, last row.
        rows.setAdPosition(5);
        assertEquals(6, rows.getItemCount());

        // Slot 6 is past the end, and the count drops back to 5, so the new slot replaces the old
        // one rather than adding to it.
        rows.setAdPosition(6);
        assertEquals(5, rows.getItemCount());
    }
}

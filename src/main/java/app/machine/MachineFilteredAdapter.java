/*
 * Shows a sectioned list in which each machine's items follow a title row, built on
 * EasyDefaultAdapter and its datasource of DataContainer entries. buildDataContainers flattens
 * machine groups into that datasource. The adapter subtracts the scrollable header count from each
 * position to reach a container, and uses it to choose view types, bind rows and answer the
 * DividerRules divider queries. Title rows are inflated here and styled by MachineTitleBinder,
 * while item rows are created and bound by the delegate that subclasses return from
 * createDelegate. Subclasses may also add a separated header placed after the fragment's banner.
 */
package app.machine;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.cells.AdViewHolder;
import app.cells.StoreViewHolder;

import com.quabezo.R;
import com.quabezo.models.MachineFilteredObject;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.interfaces.IMachineFiltered;
import com.quabezo.models.interfaces.IMachineFilteredItem;
import com.gardenor.core.recycler.adapters.EasyDefaultAdapter;
import com.gardenor.core.recycler.delegates.EasyRecyclerContainerDefaultImpl;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.core.recycler.interfaces.EasyDatasource;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.List;

import decoration.DrawableDividerDecoration;

public abstract class MachineFilteredAdapter<T extends IMachineFilteredItem, U extends Parcelable & IMachineFiltered<T>>
        extends EasyDefaultAdapter<MachineFilteredObject<T>, StoreViewHolder>
        implements DrawableDividerDecoration.DividerRules {

    /**
     * For each group with objects, emits one title container followed by one container per object,
     * and flags only the final object as last of its block; for example, a group with 3 objects
     * yields 4 containers, with the fourth flagged. Groups whose object list IterUtil reports as
     * empty are skipped, and a null list gives an empty result.
     */
    public static <T extends IMachineFilteredItem, U extends Parcelable & IMachineFiltered<T>>
    List<DataContainer> buildDataContainers(List<U> items) {
        List<DataContainer> containers = new ArrayList<>();
        if (items != null) {
            for (U item : items) {
                IMachineFiltered<T> mfi = item;
                List<T> objects = mfi.getObjects();
                if (IterUtil.isEmpty(objects)) continue;

                int machine = mfi.getMachine();
                containers.add(new DataContainer(new MachineFilteredObject<>(machine), -1, true));
                for (int i = 0; i < objects.size(); i++) {
                    IMachineFilteredItem obj = objects.get(i);
                    MachineFilteredObject<T> machineFilteredObject = new MachineFilteredObject(machine, obj, obj.getViewType(), i == objects.size() - 1);
                    containers.add(new DataContainer(machineFilteredObject, -1, true));
                }
            }
        }
        return containers;
    }

    protected EasyRecyclerFragment<U> fragment;
    protected LayoutInflater inflater;
    @NonNull
    protected cells.MachineFilteredAdapter<T, U> delegate;

    /**
     * fragment and inflater are assigned before createDelegate runs, so an implementation can read
     * them, but it runs inside the superclass constructor, so subclass fields are not yet
     * initialised.
     */
    public MachineFilteredAdapter(EasyRecyclerFragment<U> fragment, EasyDatasource datasource) {
        super(fragment.getContext(), datasource);
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getContext());
        delegate = createDelegate();
    }

    @NonNull
    protected abstract cells.MachineFilteredAdapter<T, U> createDelegate();

    protected boolean roundTopCorners() {
        return true;
    }

    protected boolean hasSeparatedHeader() {
        return false;
    }

    /**
     * Returns false for the final adapter position, and true for header positions or when there
     * are no containers. Any other position is shifted by the header count and reports that
     * container's flag; for example, with 2 headers, position 5 reads container 3.
     */
    protected boolean isLastOfBlock(int position) {
        if (position == (getItemCount() - 1)) return false;
        if (IterUtil.isEmpty(mDatasource.getContainers())) return true;
        if (position < getScrollableHeaderCount()) return true;

        MachineFilteredObject data = (MachineFilteredObject) mDatasource.getContainers().get(position - getScrollableHeaderCount()).getData();
        return data.isLastOfBlock();
    }

    @Override
    public boolean hasTopDivider(int position) {
        return false;
    }

    /**
     * A bottom divider appears only between rows that are not titles, and only when neither this
     * row nor the next one ends a block.
     */
    @Override
    public boolean hasBottomDivider(int position) {
        if (position == 0 && hasSeparatedHeader()) return false;
        if (position == getItemCount() - 1) return false; // No divider for last item
        return getItemViewType(position) != R.id.machine_name_type && !isLastOfBlock(position + 1) && !isLastOfBlock(position);
    }

    /**
     * Side dividers follow the bottom divider's rules, except that only this row's own end of
     * block is checked.
     */
    @Override
    public boolean hasLeftDivider(int position) {
        if (position == 0 && hasSeparatedHeader()) return false;
        if (position == getItemCount() - 1) return false; // No divider for last item
        return getItemViewType(position) != R.id.machine_name_type && !isLastOfBlock(position);
    }

    @Override
    public boolean hasRightDivider(int position) {
        if (position == 0 && hasSeparatedHeader()) return false;
        if (position == getItemCount() - 1) return false; // No divider for last item
        return getItemViewType(position) != R.id.machine_name_type && !isLastOfBlock(position);
    }

    @Override
    public int getScrollableHeaderCount() {
        // Adds one slot when a separated header is used, and this total is what isLastOfBlock
        // subtracts to find containers.
        return EasyRecyclerContainerDefaultImpl.getScrollableHeaderCount(fragment) + (hasSeparatedHeader() ? 1 : 0);
    }

    @Override
    protected int getScrollableHeaderViewType(int position) {
        // The separated header takes the first position after the optional banner: position 0
        // without a banner or 1 with one. Any other header position falls back to the fragment's
        // default resolution.
        int bannerCount = fragment.hasBanner() ? 1 : 0;
        if (hasSeparatedHeader() && position == bannerCount) return R.id.machine_separated_header_type;
        return EasyRecyclerContainerDefaultImpl.getScrollableHeaderViewType(fragment, position, super.getScrollableHeaderViewType(position));
    }

    /**
     * Returns null by default, and it is only requested for the separated header view type.
     */
    protected View createMachineHeaderView() {
        return null;
    }

    @Override
    protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
        if (viewType == R.id.machine_separated_header_type) return createMachineHeaderView();
        return EasyRecyclerContainerDefaultImpl.onCreateScrollableHeaderView(fragment, viewType, super.onCreateScrollableHeaderView(parent, viewType));
    }

    @Override
    protected int getDataViewType(MachineFilteredObject<T> data, int position) {
        if (data.isMachineTitle()) return R.id.machine_name_type;
        else return data.getViewType();
    }

    @NonNull
    @Override
    protected StoreViewHolder onCreateViewHolder(View v, ViewGroup parent, int viewType) {
        return new StoreViewHolder(v);
    }

    @NonNull
    @Override
    protected View onCreateCellView(ViewGroup parent, int viewType) {
        if (viewType == R.id.machine_name_type) {
            // attachToRoot is false because the recycler attaches the cell to the parent itself.
            return inflater.inflate(R.layout.cell_reviews_machine_title, parent, false);
        } else {
            return createCellView(parent, viewType);
        }
    }

    protected void bindItem(StoreViewHolder holder, T item, int machineId, int position, boolean isLastOfBlock) {
        delegate.bindItem(fragment, holder, item, machineId, position, isLastOfBlock);
    }

    protected View createCellView(ViewGroup parent, int viewType) {
        return delegate.createView(parent, viewType);
    }

    @Override
    protected void onBindData(StoreViewHolder holder, MachineFilteredObject<T> data, int viewType, int position) {
        if (viewType == R.id.machine_name_type) {
            // If the lookup yields null, bindMachineTitle leaves the title text and background
            // untouched.
            Machine machine = Config.getMachine(data.getMachineId());
            MachineTitleBinder.bindMachineTitle(fragment.getContext(), holder.title, machine, roundTopCorners());
            // Hides the separator only for a title at position 1 when a separated header is used,
            // or at position 0 otherwise.
            MachineTitleBinder.setSeparatorVisible(holder, position != (hasSeparatedHeader() ? 1 : 0));
        } else {
            bindItem(holder, data.getObject(), data.getMachineId(), position, data.isLastOfBlock());
        }
    }

    @Override
    protected int getProgressLayoutId() {
        return R.layout.cell_progress;
    }

    public static class MachineTitleBinder {

        /**
         * The title's background must be a GradientDrawable, or the cast throws
         * ClassCastException.
         */
        public static void bindMachineTitle(Context context, TextView machineTitle, Machine machine, boolean roundTopCorners) {
            if (machine != null) {
                machineTitle.setText(machine.getName());

                // Clipping to the outline keeps the text and background inside the rounded shape.
                machineTitle.setClipToOutline(true);
                // mutate gives this view its own drawable state, so changing the corners and tint
                // does not alter other views that share the same background resource.
                GradientDrawable gd = (GradientDrawable) machineTitle.getBackground().mutate();
                if (roundTopCorners) {
                    float radius = context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius_big);
                    // The eight values are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left, so only the top two corners are rounded.
                    gd.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                } else {
                    gd.setCornerRadius(0);
                }
                // MULTIPLY tints the background by the color the machine resolves for this
                // context.
                gd.mutate().setColorFilter(machine.resolveColor(context), PorterDuff.Mode.MULTIPLY);
                machineTitle.setBackground(gd);
            }
        }

        public static void setSeparatorVisible(AdViewHolder holder, boolean visible) {
            // GONE also releases the separator's space in the layout, unlike INVISIBLE.
            holder.separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }
}

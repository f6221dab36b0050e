/*
 * Lets the user pick machines from the configured list in a grid sized to the screen, then saves
 * the chosen ids into the user preferences. The sorted machine copy and the working id list are
 * shared by the click handlers and the adapter; each change calls notifyDataSetChanged so the
 * cells redraw. Nothing is stored until the save menu item runs saveSelection. That method writes
 * the new list, posts a RESULT_OK close result, and then reports added and removed machine names
 * to analytics on a separate thread.
 */
package com.quabezo.ui.fragment.modal;

import app.support.BatchTracker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.ui.activity.ModalActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.colors.ColorUtil;
import com.gardenor.util.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;

public class MachineSelectionFragment extends AbstractModalFragment {

    /**
     * Sorted copy of the configured machines, or null when the config returns none, in which case
     * the adapter reports zero cells.
     */
    private List<Machine> machines;
    /**
     * Working copy of the saved ids; edits stay here until saveSelection writes them.
     */
    private List<Integer> selectedIds;
    private BaseAdapter adapter;

    @Override
    protected String getTitle() {
        return getString(R.string.my_machines);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TagManager.ga().screen("Machine_Manager").tag();
        BatchTracker.INSTANCE.trackPageVisit("Machine_Manager");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Integer.compare orders ids ascending without the overflow a subtraction could cause on
     * extreme values.
     */
    private static int compareById(Machine o1, Machine o2) {
        return Integer.compare(o1.getId(), o2.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save item is consumed here; other items fall through to the superclass.
        if (item.getItemId() == R.id.save) {
            saveSelection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modal_selection_machines, container, false);

        machines = Config.getAllMachines();

        if (machines != null) {
            // Copying before sorting keeps the list returned by Config.getAllMachines in its own
            // order.
            machines = new ArrayList<>(machines);
            Collections.sort(machines, (lhs, rhs) -> compareById(lhs, rhs));
        }

        // Copies the stored ids so toggling does not change the preferences before save.
        selectedIds = Lists.newArrayList(SessionManager.getInstance().getUserPreferences().getMachines());

        // The select_all view is wired to clearSelection, which empties the working selection.
        view.findViewById(R.id.select_all).setOnClickListener(this::clearSelection);

        GridView grid = view.findViewById(R.id.grid);

        int width = this.getResources().getDimensionPixelSize(R.dimen.machine_selection_cell_width);
        int spacing = this.getResources().getDimensionPixelOffset(R.dimen.machine_selection_cell_separator_width);
        int totalMarginSize = this.getResources().getDimensionPixelOffset(R.dimen.machine_selection_vertical_margin) * 2;
        // Adding one spacing lets n columns fit when n*(width+spacing) <= available, because n
        // cells need only n-1 gaps. Example: screen 1080, margins 2*16=32, spacing 8, cell 200
        // gives 1080-32+8=1056, and 1056/208 = 5 columns.
        int availableWidth = ScreenUtil.getScreenWidth(requireContext()) - totalMarginSize + spacing;

        int numberOfColumns = availableWidth / (width + spacing);

        grid.setNumColumns(numberOfColumns);

        // Update grid width
        ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
        // Sizes the grid to exactly the cells and the gaps between them; in the example, 5*200 +
        // 4*8 = 1032 pixels.
        layoutParams.width = (numberOfColumns * width) + ((numberOfColumns - 1) * spacing);
        grid.setLayoutParams(layoutParams);

        // The adapter is kept in a field so the click handlers can ask it to redraw.
        grid.setAdapter(adapter = new Adapter());
        grid.setOnItemClickListener(this::toggleMachine);

        return view;
    }

    /**
     * Clears only the working list; the stored preferences stay unchanged until save.
     */
    private void clearSelection(View view) {
        selectedIds.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles by machine id rather than position, and a null entry toggles id -1.
     */
    private void toggleMachine(AdapterView<?> l, View v, int position, long id) {

        Machine machine = machines.get(position);

        int machineId = machine == null ? -1 : machine.getId();

        if (selectedIds.contains(machineId)) {
            // The Integer cast selects remove(Object); with [3, 7] and id 3 it removes the value 3
            // and leaves [7], instead of treating 3 as an index.
            selectedIds.remove((Integer) machineId);
        } else {
            selectedIds.add(machineId);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Uses DiffUtil with plain equality to find ids left unmatched in the old list (removed) and
     * in the new list (added), then sends each group as names joined by '_'. Example: old [1,2,3]
     * and new [2,3,4] give Removed with the name of 1 and Added with the name of 4.
     */
    private void reportFavoriteChanges(List oldList, List newIntegerList) {
        DiffUtil.DiffResult machineDiff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {

                // A null new list counts as empty, so every old id is reported as removed and no
                // Added event is sent.
                if (newIntegerList == null) {
                    return 0;
                } else {
                    return newIntegerList.size();
                }
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

                if (newIntegerList == null) {
                    return false;
                } else {
                    return oldList.get(oldItemPosition).equals(newIntegerList.get(newItemPosition));
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Ids carry no other content, so content equality is the same as identity.
                return areItemsTheSame(oldItemPosition, newItemPosition);
            }
        });


        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < oldList.size(); i++) {
            // NO_POSITION marks an old id that has no match in the new list.
            if (machineDiff.convertOldPositionToNew(i) == DiffUtil.DiffResult.NO_POSITION) {
                // The raw list element is unboxed as an Integer to look up its name.
                builder.append(Config.getMachineName((int) oldList.get(i)));
                builder.append('_');
            }
        }

        // Drops the trailing separator; an empty builder stays empty.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        // The Removed event is sent even when its label is empty.
        TagManager.ga().event(Category.FAVS, "Removed").label(builder.toString()).tag();

        builder = new StringBuilder();

        // Added entries are reported only when a new list exists.
        if (newIntegerList != null) {
            for (int i = 0; i < newIntegerList.size(); i++) {
                if (machineDiff.convertNewPositionToOld(i) == DiffUtil.DiffResult.NO_POSITION) {
                    builder.append(Config.getMachineName((int) newIntegerList.get(i)));
                    builder.append('_');
                }
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            TagManager.ga().event(Category.FAVS, "Added").label(builder.toString()).tag();
        }
    }

    private void saveSelection() {

        // The old list must be snapshotted before setMachines, or the diff would compare the new
        // list with itself.
        List oldList = new ArrayList<>(SessionManager.getInstance().getUserPreferences().getMachines());
        // Both lists are copies, so the background thread reads values that later edits cannot
        // change.
        List newIntegerList = selectedIds == null ? null : new ArrayList<>(selectedIds);
        SessionManager.getInstance().getUserPreferences().setMachines(getContext(), newIntegerList);

        // The close result is posted before the report starts, and the report then runs on its own
        // thread, so closing does not wait for the diff.
        EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK));

        new Thread(() -> reportFavoriteChanges(oldList, newIntegerList)).start();
    }

    /**
     * Reads the outer machines and selectedIds on each call; the item id is simply the position.
     */
    private class Adapter extends BaseAdapter {

        private LayoutInflater inflater;

        public Adapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return machines == null ? 0 : machines.size();
        }

        @Override
        public Object getItem(int position) {
            return machines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Recycles cells: a new view gets a holder stored in its tag, and a reused view takes
            // its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_machine_selection, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Machine machine = machines.get(position);

            // A cell is selected when its machine id is in the working list; unselected cells show
            // the veil and the unchecked picture.
            boolean machineSelected = machine != null && selectedIds.contains(machine.getId());

            viewHolder.checkImage.setImageResource(machineSelected ? R.drawable.picto_check_machines : R.drawable.picto_check_uncheck_machines);
            viewHolder.machineName.setText(machine == null ? null : machine.resolveAlias());
            viewHolder.alphaVeil.setVisibility(machineSelected ? View.GONE : View.VISIBLE);

            // The gradient starts at the machine's color or the default start color when none is
            // set.
            String color = machine == null ? null : machine.getColor();

            int colorStart;
            if (color == null) {
                colorStart = ContextCompat.getColor(requireContext(), R.color.std_machine_start_color);
            } else {
                colorStart = ColorUtil.toColor(color);
            }

            // The double cast keeps the factor fractional; with a ratio of 2 the factor is 0.5,
            // while integer division would give 0.
            int colorEnd = ColorUtil.multiplyColor(colorStart, 1 / (double) getResources().getInteger(R.integer.machine_gradient_ratio));

            Drawable background = viewHolder.itemView.getBackground();

            // mutate() makes a reused gradient background change its own colors only, not every
            // drawable that shares its state; other backgrounds are replaced by a new rounded
            // rectangle gradient.
            if (background instanceof GradientDrawable) {
                background.mutate();
                ((GradientDrawable) background).setColors(new int[]{colorStart, colorEnd});
            } else {
                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorStart, colorEnd});
                ((GradientDrawable) background).setShape(GradientDrawable.RECTANGLE);
                ((GradientDrawable) background).setCornerRadius(getResources().getDimension(R.dimen.machine_corner_radius));
            }

            viewHolder.itemView.setBackground(background);

            return convertView;
        }

        /**
         * Extends RecyclerView.ViewHolder for its itemView field, which getView uses for the
         * background; it is stored in the view's tag rather than managed by a RecyclerView.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            ImageView checkImage;
            TextView machineName;
            View alphaVeil;

            public ViewHolder(View convertView) {
                super(convertView);

                checkImage = convertView.findViewById(R.id.check_image);
                machineName = convertView.findViewById(R.id.machine_name);
                alphaVeil = convertView.findViewById(R.id.alpha_veil);
            }

        }
    }

}

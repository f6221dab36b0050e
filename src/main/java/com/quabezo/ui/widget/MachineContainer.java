/*
 * Arranges machine badges in left-to-right rows that fit a known width, keeps at most maxLines
 * rows, and swaps the last shown badge for a "more" view whose click can open a popup listing the
 * rest in columns of five. setMachines and setMachineIds only store the list; layoutMachines or
 * setAvailableWidth builds the views. layoutMachines needs availableWidth, and until
 * setAvailableWidth or the first onSizeChanged sets it, it re-posts itself and tries again. Each
 * layout measures every badge with one scratch MachineTextView, packs rows greedily, then rebuilds
 * all child views.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.view.TextViewUtil;

import app.styles.ResourceIds;

import app.ui.pager.AnchoredPopup;

import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class MachineContainer extends LinearLayout {

    /**
     * Fields read in readAttributes keep Java defaults (0, false) when no AttributeSet is given,
     * so maxLines is then 0 and hasPopup false.
     */
    private int minWidth;
    private int itemSpacing;
    private int rowSpacing;
    private int itemLayout;
    private int moreLayout;
    private int maxLines;
    private boolean hasPopup;
    /**
     * Null means no width is known yet; once set, onSizeChanged no longer overwrites it.
     */
    private Integer availableWidth;

    private LayoutInflater inflater;
    private List<Machine> machines;

    public MachineContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0, 0);
    }

    public MachineContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr, 0);
    }

    /**
     * Adds a view after the last badge of targetLayout, with a left margin equal to itemSpacing.
     * The click handler keeps overflowMachines, the tail of the list when the view was built, and
     * checks hasPopup only when clicked.
     */
    private void addMoreButton(LinearLayout targetLayout, List<Machine> overflowMachines) {
        View moreView = inflater.inflate(moreLayout, targetLayout, false);
        LayoutParams lp = (LayoutParams) moreView.getLayoutParams();
        lp.leftMargin = itemSpacing;
        moreView.setLayoutParams(lp);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPopup) {
                    // The popup content is inflated anew on every click, so repeated clicks never
                    // stack columns into one layout.
                    ViewGroup content = (ViewGroup) inflater.inflate(R.layout.popup_more_machines, null);
                    addPopupColumns(overflowMachines, content);
                    AnchoredPopup popup = new AnchoredPopup(getContext(), content);
                    popup.showAnchoredTo(v);
                }
            }
        });
        targetLayout.addView(moreView);
    }

    /**
     * Adds count badges starting at index start; widths is indexed by absolute position, so start
     * 2 and count 3 use widths[2] to widths[4]. Each badge gets its measured width, and every
     * badge but the last of the run gets a right margin of itemSpacing.
     */
    private void addMachineViews(List<Machine> machines, int[] lineWidths, int start, int count, LinearLayout targetLayout) {
        MachineTextView machineView;
        for (int i = start; i < start + count; i++) {
            machineView = (MachineTextView) inflater.inflate(itemLayout, this, false);
            machineView.setMachine(machines.get(i));
            LayoutParams lp = (LayoutParams) machineView.getLayoutParams();
            lp.width = lineWidths[i];
            if (i != start + count - 1) {
                lp.rightMargin = itemSpacing;
            }
            machineView.setLayoutParams(lp);
            targetLayout.addView(machineView);
        }
    }

    /**
     * Splits machines into columns of at most five, so 12 machines give columns of 5, 5 and 2.
     * Items get a bottom margin and columns a right margin, each except the last, both from one
     * dimension resource.
     */
    private void addPopupColumns(List<Machine> machines, ViewGroup content) {
        int spacing = getContext().getResources().getDimensionPixelOffset(R.dimen.popup_more_machines_space);
        List<List<Machine>> columns = CollectionsKt.chunked(machines, 5);
        for (int i = 0; i < columns.size(); i++) {
            List<Machine> column = columns.get(i);
            ViewGroup columnLayout = (ViewGroup) inflater.inflate(R.layout.machine_column, content, false);

            for (int j = 0; j < column.size(); j++) {
                MachineTextView machineView = (MachineTextView) inflater.inflate(itemLayout, columnLayout, false);
                machineView.setMachine(column.get(j));
                if (j != column.size() - 1) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) machineView.getLayoutParams();
                    params.setMargins(0, 0, 0, spacing);
                }
                columnLayout.addView(machineView);
            }

            if (i != columns.size() - 1) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) columnLayout.getLayoutParams();
                params.setMargins(0, 0, spacing, 0);
            }
            content.addView(columnLayout);
        }
    }

    private void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflater = LayoutInflater.from(getContext());
        machines = new ArrayList<>();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.machineContainer, defStyleAttr, defStyleRes);
            minWidth = a.getDimensionPixelSize(7, 0);
            itemSpacing = a.getDimensionPixelOffset(3, 0);
            rowSpacing = a.getDimensionPixelOffset(1, 0);
            itemLayout = a.getResourceId(2, 0);
            moreLayout = a.getResourceId(5, 0);
            maxLines = a.getInt(4, Integer.MAX_VALUE);
            // When this flag is true it overrides the line count read just above and forces a
            // single row.
            if (a.getBoolean(6, false)) {
                maxLines = 1;
            }
            hasPopup = a.getBoolean(0, true);
            a.recycle();
        }
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void layoutMachines() {
        // No width yet: retry on a later message-queue pass instead of measuring against nothing,
        // repeating until a width arrives.
        if (availableWidth == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutMachines();
                }
            });
            return;
        }

        List<Machine> machines = this.machines;
        // Every call rebuilds from scratch, so calling it again after new machines or a new width
        // never duplicates badges.
        removeAllViews();
        if (machines.isEmpty()) {
            return;
        }

        int availableSize = availableWidth - getPaddingLeft() - getPaddingRight();

        // Scratch view, never added to the hierarchy, used only to measure each machine's text;
        // each width is floored at minWidth.
        MachineTextView tempView = (MachineTextView) inflater.inflate(itemLayout, this, false);

        int machinesCount = machines.size();
        int[] widths = new int[machinesCount];
        for (int i = 0; i < machinesCount; i++) {
            tempView.setMachine(machines.get(i));
            widths[i] = Math.max(TextViewUtil.measureTextWidth(tempView), minWidth);
        }

        //We don't try to resize the machines
        List<Integer> columnSizes = new ArrayList<>();
        // Greedy packing. With availableSize 300, spacing 10 and widths 100, 120, 90:
        // 100+10+120=230 fits, but adding 10+90 gives 330, so rows are [2, 1]. A machine wider
        // than the space still gets a row of its own. widths[0] relies on the list holding at
        // least one machine, which the check above guarantees.
        int columnSize = 1;
        int lineWidth = widths[0];
        for (int i = 0; i < machinesCount - 1; i++) {
            lineWidth += itemSpacing + widths[i + 1];

            if (lineWidth > availableSize) {
                //Create a new line
                columnSizes.add(columnSize);
                columnSize = 1;
                lineWidth = widths[i + 1];
            } else {
                columnSize++;
            }
        }
        columnSizes.add(columnSize);

        // Rows beyond maxLines are dropped. With rows [2, 1, 3] and maxLines 2, two rows are
        // drawn; the second row's single badge gives way to the more view, which then lists
        // machines from index 2 on.
        int stacksCount = columnSizes.size();
        boolean canFitAllOnOneColumn = stacksCount <= maxLines;
        int colsLeft = canFitAllOnOneColumn ? columnSizes.size() : maxLines;

        // One row: the container itself is the row, with no nested layout and no row spacing.
        if (colsLeft == 1) {
            setOrientation(HORIZONTAL);
            int colSize = columnSizes.get(0);
            int itemCount = canFitAllOnOneColumn ? colSize : colSize - 1;
            addMachineViews(machines, widths, 0, itemCount, this);
            if (!canFitAllOnOneColumn) {
                List<Machine> moreMachines = machines.subList(itemCount, machines.size());
                addMoreButton(this, moreMachines);
            }
            return;
        }

        // Several rows: each is a nested horizontal LinearLayout, with a Space of rowSpacing
        // height between rows.
        setOrientation(VERTICAL);

        int start = 0;
        for (int i = 0; i < colsLeft; i++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            line.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int colSize = columnSizes.get(i);
            boolean isLastCol = i == colsLeft - 1;
            // Only the last drawn row, and only when rows were dropped, gives up its final badge
            // for the more view.
            boolean hasMoreButton = !canFitAllOnOneColumn && isLastCol;
            int itemCount = hasMoreButton ? colSize - 1 : colSize;
            addMachineViews(machines, widths, start, itemCount, line);
            if (hasMoreButton) {
                List<Machine> extraMachines = machines.subList(start + itemCount, machines.size());
                addMoreButton(line, extraMachines);
            }
            addView(line);
            if (i != colsLeft - 1) {
                Space rowSpace = new Space(getContext());
                rowSpace.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowSpacing));
                addView(rowSpace);
            }
            // Advances by the full row size even when a badge gave way, which only happens on the
            // last row, so no later row is affected.
            start += colSize;
        }
    }

    /**
     * An explicit width takes precedence, since onSizeChanged fills availableWidth only while it
     * is null; layout runs at once.
     */
    public void setAvailableWidth(int availableWidth) {
        this.availableWidth = availableWidth;
        layoutMachines();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size is kept and no layout is started here; a pending retry posted by
        // layoutMachines picks the value up.
        super.onSizeChanged(w, h, oldw, oldh);
        //Simple case: we just get the width.
        //Otherwise setAvailableWidth() provides it
        if (availableWidth == null) availableWidth = w;
    }

    public void setHasPopup(boolean hasPopup) {
        // Read when the more view is clicked, so it also affects more views already built.
        this.hasPopup = hasPopup;
    }

    public void setMachineIds(List<Integer> ids) {
        // Collections2.transform gives a lazy view: ids are converted when setMachines copies
        // them, and any that convert to null are dropped there.
        setMachines(ids == null ? null : Collections2.transform(ids, Config.MACHINE_CONVERTER));
    }

    public void setMachines(Collection<Machine> values) {
        Iterable<Machine> nonNulls = values == null ? null : Iterables.filter(values, Predicates.notNull());

        // Null input, an empty collection or one holding only nulls all end as a single
        // placeholder badge, so after this call layoutMachines always has at least one machine to
        // show.
        if (IterUtil.isEmpty(nonNulls)) {
            Machine emptyMachine = new Machine();
            emptyMachine.setAlias(getContext().getString(R.string.empty_machine));
            emptyMachine.setColor(ViewUtils.toHexColor(ContextCompat.getColor(getContext(), R.color.empty_machines_badge_bg)));
            this.machines = Collections.singletonList(emptyMachine);
        } else {
            this.machines = Lists.newArrayList(nonNulls);
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}

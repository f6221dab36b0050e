/*
 * RecyclerView adapter base that lays out rows in a fixed order from a datasource: scrollable
 * headers, then the datasource's containers (real data, inserted cells and sections), then at most
 * one error or empty row and at most one trailing progress or footer row. getItemCount and
 * getItemViewType must agree on this layout. onCreateViewHolder inflates by view type and
 * onBindViewHolder dispatches to bind hooks by kind, and binding a real-data row asks the
 * datasource to load nearby inserts described by its ad configuration. Attach and detach callbacks
 * track the row that holds an EasyDiscoveryItemView.
 */
package com.gardenor.core.recycler.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.ads.discovery.views.EasyDiscoveryItemView;
import com.gardenor.core.ads.easy.util.SpecificAdIndex;
import com.gardenor.core.recycler.R;
import com.gardenor.core.recycler.interfaces.EasyDatasource;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;

public abstract class EasyDefaultAdapter<T, VH extends RecyclerView.ViewHolder> extends EasyAdapter<VH> {

    /**
     * Default insert view types returned by getInsertViewTypes; onCreateViewHolder sends these to
     * onCreateInsertView.
     */
    private static final int[] DEFAULT_AD_TYPES = new int[]{R.id.easy_insert_cell_view_type};

    /**
     * Zero marks an absent layout. The error and empty rows are counted only when their layout id
     * differs from it, and the footer row is counted when it differs or when a next page exists.
     */
    @LayoutRes
    protected static final int NO_LAYOUT_ID = 0;

    @NonNull
    protected EasyDatasource mDatasource;
    protected LayoutInflater mInflater;
    @Nullable
    private EasyDiscoveryItemView mDiscoveryItemView;
    /**
     * Set when the discovery row attaches and cleared when that same view detaches; the view
     * reference itself is kept after detach.
     */
    private boolean mDiscoveryItemVisible;

    public EasyDefaultAdapter(@NonNull final Context context, @NonNull final EasyDatasource datasource) {
        mDatasource = datasource;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * By default every real cell shares one type; subclasses override this to tell cells apart.
     */
    protected int getDataViewType(@Nullable final T cell, final int index) {
        return R.id.easy_default_cell_view_type;
    }

    /**
     * Types a real or inserted container from its data.
     */
    @SuppressWarnings("unchecked")
    protected int getDataViewType(@NonNull final DataContainer container, final int index) {
        // Inserted containers are typed through getInsertViewType; real ones are cast to T without
        // a check before reaching the typed overload.
        if (!container.isRealData()) {
            return getInsertViewType(container.getData(), index);
        }
        return getDataViewType((T) container.getData(), index);
    }

    /**
     * Must contain every type getInsertViewType can return; otherwise onCreateViewHolder sends
     * that type to onCreateCellView instead of onCreateInsertView.
     */
    protected int[] getInsertViewTypes() {
        return DEFAULT_AD_TYPES;
    }

    protected int getInsertViewType(@Nullable final Object cell, final int index) {
        return R.id.easy_insert_cell_view_type;
    }

    /**
     * Marks the data row that hosts an EasyDiscoveryItemView; read from onViewAttachedToWindow
     * through includesDiscovery.
     */
    protected boolean dataIncludesDiscovery(@NonNull final DataContainer container, final int index) {
        return false;
    }

    @Px
    protected int getFooterSize() {
        return 0;
    }

    @LayoutRes
    protected int getFooterLayoutId() {
        return NO_LAYOUT_ID;
    }

    protected int getOrientation() {
        // Orientation is read only from a datasource that is an EasyRecyclerContainerView; any
        // other datasource is treated as vertical.
        if (mDatasource instanceof EasyRecyclerContainerView) {
            return ((EasyRecyclerContainerView) mDatasource).getRecyclerOrientation();
        }
        return RecyclerView.VERTICAL;
    }

    @LayoutRes
    protected int getProgressLayoutId() {
        // The progress row layout follows orientation, so a spinner in a horizontal list is laid
        // out along the row.
        return getOrientation() == RecyclerView.HORIZONTAL ? R.layout.easy_fragment_recycler_horizontal_default_progress : R.layout.easy_fragment_recycler_vertical_default_progress;
    }

    @LayoutRes
    protected int getErrorLayoutId() {
        return NO_LAYOUT_ID;
    }

    @LayoutRes
    protected int getEmptyLayoutId() {
        return NO_LAYOUT_ID;
    }

    @Override
    public int getItemCount() {
        final List<DataContainer> containers = mDatasource.getContainers();
        final int headerSize = getScrollableHeaderCount();
        final int dataSize = IterUtil.isEmpty(containers) ? 0 : containers.size();
        // One trailing row when real data exists and more pages remain, or when a footer layout is
        // set; getItemViewType shows it as progress while a next page exists and as the footer
        // otherwise.
        final int footerCount = (mDatasource.getRealDataSize() > 0 && mDatasource.hasNextPage() || getFooterLayoutId() != NO_LAYOUT_ID) ? 1 : 0;
        // The error or empty row counts when there are no containers and an empty layout is set,
        // or when the datasource is in error and an error layout is set. Example: 2 headers, 0
        // containers, empty layout set, no next page and no footer layout give 2 + 0 + 1 + 0 = 3
        // rows.
        final int progressCount = (dataSize == 0 && getEmptyLayoutId() != NO_LAYOUT_ID || (mDatasource.isInError() && getErrorLayoutId() != NO_LAYOUT_ID)) ? 1 : 0;
        return headerSize + dataSize + (progressCount + footerCount);
    }

    @Override
    public int getScrollableHeaderCount() {
        return 0;
    }

    protected boolean isScrollableHeaderViewType(final int viewType) {
        // Compares the type with the type of every header position, so onCreateViewHolder sends
        // any header type to onCreateScrollableHeaderView.
        for (int i = 0; i < getScrollableHeaderCount(); i++) {
            if (getScrollableHeaderViewType(i) == viewType) {
                return true;
            }
        }
        return false;
    }

    /**
     * index here is the container's original index in the real data, not the adapter position.
     */
    protected abstract void onBindData(@NonNull VH holder, @Nullable T cell, int viewType, int index);

    protected @IdRes int getScrollableHeaderViewType(final int position) {
        // By default all headers share one type, so a single header view type is recycled among
        // them.
        return R.id.easy_scrollable_header_view_type;
    }

    protected @LayoutRes int getSectionLayoutId() {
        return NO_LAYOUT_ID;
    }

    protected boolean showProgressOnFirstLoad() {
        return false;
    }

    @Nullable
    protected View onCreateScrollableHeaderView(@NonNull final ViewGroup parent, final int viewType) {
        return null;
    }

    @Override
    public int getItemViewType(final int position) {
        return getItemViewType(position, false);
    }

    /**
     * Resolves a position by range: headers first, then containers, where sections get their own
     * type, then the trailing error, empty, progress or footer rows.
     */
    private int getItemViewType(final int position, final boolean indexedDebug) {
        final List<DataContainer> containers = mDatasource.getContainers();
        final int scrollableHeaderCount = getScrollableHeaderCount();
        // Counts every container, sections and inserts included, which is the range that positions
        // map onto.
        final int realDataSize = containers == null ? 0 : containers.size();

        if (position < scrollableHeaderCount) {
            return getScrollableHeaderViewType(position);
        }

        if (position >= scrollableHeaderCount && position < scrollableHeaderCount + realDataSize && containers != null) {
            final DataContainer container = containers.get(position - scrollableHeaderCount);
            if (container.isSection()) {
                return R.id.easy_section_type;
            }
            return getDataViewType(container, position - scrollableHeaderCount);
        }

        // progress is the offset past the last container. At offset 0 the error row wins over the
        // empty row, and either only when getItemCount counted it.
        final int progress = position - scrollableHeaderCount - realDataSize;
        final boolean hasNextPage = mDatasource.getRealDataSize() > 0 && mDatasource.hasNextPage();
        final boolean isInError = mDatasource.isInError() && getErrorLayoutId() != NO_LAYOUT_ID;
        final boolean isEmpty = IterUtil.isEmpty(containers) && getEmptyLayoutId() != NO_LAYOUT_ID;

        if (progress == 0) {
            if (isInError) {
                return R.id.easy_error_view_type;
            } else if (isEmpty) {
                return R.id.easy_empty_view_type;
            }
        }

        // Any other trailing row is a progress row while more pages exist, else the footer.
        // Example: 1 header, 3 containers, no error, next page pending: position 4 gives progress
        // 0, neither error nor empty, so the progress type.
        if (hasNextPage) {
            return R.id.easy_progress_view_type;
        }
        return R.id.easy_footer_view_type;
    }

    @NonNull
    protected abstract VH onCreateViewHolder(@NonNull View view, @NonNull ViewGroup parent, int viewType);

    @NonNull
    protected abstract View onCreateCellView(@NonNull ViewGroup parent, int cellType);

    @SuppressWarnings("unchecked")
    protected void onBindData(@NonNull final VH holder, @NonNull final DataContainer container, final int viewType, int index) {
        if (container.isRealData()) {
            onBindData(holder, (T) container.getData(), viewType, container.getOriginalIndex());
        } else {
            onBindInsertData(holder, container.getData(), viewType, index);
        }
    }

    protected void onBindScrollableHeader(@NonNull VH holder, final int position) {
    }

    protected void onBindSection(@NonNull final VH holder, @NonNull final Section section, final int position) {}

    protected void onBindInsertData(@NonNull final VH holder, @Nullable final Object cell, final int viewType, final int index) {}

    protected void onBindErrorView(@NonNull final VH holder) {
        // Tapping the error row retries: the first page when there is no real data yet, otherwise
        // the next page.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mDatasource.getRealDataSize() == 0) {
                    mDatasource.loadFirstPage(false);
                } else {
                    mDatasource.loadNextPage();
                }
            }
        });
    }

    protected void onBindEmptyView(@NonNull final VH holder) {
    }

    protected void onBindFooterPadding(@NonNull final VH holder) {
        final int orientation = getOrientation();
        // Reuses the holder's existing layout params, so the inflated footer must already have
        // them; the footer spans the cross axis and takes getFooterSize along the scroll axis.
        final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (orientation == RecyclerView.HORIZONTAL) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = getFooterSize();
        } else {
            layoutParams.height = getFooterSize();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        holder.itemView.setLayoutParams(layoutParams);
    }

    protected void onBindFooterView(@NonNull final VH holder) {
        // Only the built-in padding footer layout is sized; other footer layouts bind nothing by
        // default.
        if (getFooterLayoutId() == R.layout.easy_padding_footer) {
            onBindFooterPadding(holder);
        }
    }

    protected boolean headerIncludesDiscovery(final int position) {
        return false;
    }

    /**
     * The discovery item of the row that includes discovery, once that row has been shown.
     */
    @Nullable
    public EasyDiscoveryItemView getDiscoveryItemView() {
        return mDiscoveryItemView;
    }

    /**
     * True while the row that includes discovery is attached to the list.
     */
    public boolean isDiscoveryItemVisible() {
        return mDiscoveryItemVisible;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final VH holder) {
        super.onViewAttachedToWindow(holder);
        // Holders whose binding position is NO_POSITION, as while an update is pending, are
        // skipped; the remembered view changes only when one is found in the row.
        final int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION && includesDiscovery(position)) {
            final EasyDiscoveryItemView discoveryItemView = findDiscoveryItemView(holder.itemView);
            if (discoveryItemView != null) {
                mDiscoveryItemView = discoveryItemView;
                mDiscoveryItemVisible = true;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final VH holder) {
        super.onViewDetachedFromWindow(holder);
        // Compared by identity with the remembered view, so detaching other rows leaves the flag
        // alone, and getDiscoveryItemView still returns the view afterwards.
        if (mDiscoveryItemView != null && findDiscoveryItemView(holder.itemView) == mDiscoveryItemView) {
            mDiscoveryItemVisible = false;
        }
    }

    @Nullable
    private static EasyDiscoveryItemView findDiscoveryItemView(@NonNull final View view) {
        if (view instanceof EasyDiscoveryItemView) {
            return (EasyDiscoveryItemView) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final EasyDiscoveryItemView found = findDiscoveryItemView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean includesDiscovery(final int position) {
        // Header positions ask headerIncludesDiscovery and container positions ask
        // dataIncludesDiscovery; positions past the containers, the trailing rows, are never
        // discovery rows.
        final int scrollableHeaderCount = getScrollableHeaderCount();
        if (position < scrollableHeaderCount) {
            return headerIncludesDiscovery(position);
        }
        final int index = position - scrollableHeaderCount;
        final List<DataContainer> containers = mDatasource.getContainers();
        return containers != null && index < containers.size() && dataIncludesDiscovery(containers.get(index), index);
    }
    @Override
    public boolean isFullLine(final int position) {
        // Headers and every non-data row type span the whole line, including the discovery type a
        // subclass may return; data and insert rows take a single cell.
        final int scrollableHeaderCount = getScrollableHeaderCount();
        if (position < scrollableHeaderCount) {
            return true;
        }
        final int type = getItemViewType(position);
        return type == R.id.easy_progress_view_type ||
                type == R.id.easy_error_view_type ||
                type == R.id.easy_section_type ||
                type == R.id.easy_discovery_item_view_type ||
                type == R.id.easy_empty_view_type ||
                type == R.id.easy_footer_view_type;
    }

    private void reloadInsertIfNeeded(final int position) {
        // Negative positions are the -1 "no ad" marker from getAdsToLoad and are dropped; the
        // datasource decides whether an insert still needs loading.
        if (position >= 0 && mDatasource.shouldLoadInsert(position)) {
            mDatasource.loadInsert(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, final int position) {

        final List<DataContainer> containers = mDatasource.getContainers();
        final int scrollableHeaderCount = getScrollableHeaderCount();
        final int index = position - scrollableHeaderCount;
        // Headers bind and return before getItemViewType is asked for a type.
        if (index < 0) {
            onBindScrollableHeader(holder, position);
            return;
        }

        final int itemViewType = getItemViewType(position);
        if (itemViewType == R.id.easy_error_view_type) {
            onBindErrorView(holder);
            return;
        }

        if (itemViewType == R.id.easy_empty_view_type) {
            onBindEmptyView(holder);
            return;
        }

        if (itemViewType == R.id.easy_footer_view_type) {
            onBindFooterView(holder);
            return;
        }

        if (itemViewType == R.id.easy_section_type) {
            // Section rows carry a Section as container data; a null section leaves the row
            // unbound.
            final Section section = (Section) containers.get(index).getData();
            if (section != null) {
                onBindSection(holder, section, position);
            }
            return;
        }

        // Progress rows have nothing to bind.
        if (itemViewType == R.id.easy_progress_view_type) {
            return;
        }

        // Only real data triggers insert loading: each bind asks for the inserts near its original
        // index.
        final DataContainer container = containers.get(index);
        if (container.isRealData()) {
            final int originalIndex = container.getOriginalIndex();
            final List<Integer> adsToLoad = getAdsToLoad(originalIndex, index);
            if (adsToLoad != null && !adsToLoad.isEmpty()) {
                for (final Integer i : adsToLoad) {
                    reloadInsertIfNeeded(i);
                }
            }
        }
        onBindData(holder, container, itemViewType, index);
    }

    /**
     * Position type 1 uses a list of specific ad indices and type 0 a frequency and offset
     * pattern; any other type, or an empty index list or a frequency below 1, returns null and
     * loads nothing.
     */
    private List<Integer> getAdsToLoad(int originalIndex, int index) {
        List<Integer> result = null;
        final EasyAdRecyclerConfiguration configuration = mDatasource.getInsertedAdConfiguration();
        int type = configuration.getPositionType();

        int previousSections = 0;
        int nextSections = 0;
        int loadThreashold = configuration.getLoadThreshold();
        if (type == 1 && !IterUtil.isEmpty(configuration.getIndices())) {
            final SparseArray<Section> sections = mDatasource.getSections();
            if (sections != null) {
                // Counts sections before this container, and sections within the threshold ahead,
                // so container indices can be shifted into data terms.
                for (int i = 0; i < sections.size(); i++) {
                    if (sections.keyAt(i) < index) {
                        previousSections++;
                    } else if (sections.keyAt(i) > index && sections.keyAt(i) <= index + loadThreashold) {
                        nextSections++;
                    }
                }
            }
            final List<SpecificAdIndex> indices = configuration.getIndices();
            result = new ArrayList<>();
            for (final SpecificAdIndex adIndex : indices) {
                int min, max;
                // Mode 0 measures around the container index with earlier sections taken out and
                // widened by sections just ahead; other modes measure around the original index.
                // Example: index 10, 2 earlier sections, 1 section ahead and threshold 3 give the
                // window 5 to 12.
                if (adIndex.mode == 0) {
                    min = index - previousSections - loadThreashold;
                    max = index - previousSections + nextSections + loadThreashold;
                } else {
                    min = originalIndex - loadThreashold;
                    max = originalIndex + loadThreashold;
                }
                if (min <= adIndex.index && adIndex.index <= max) {
                    result.add(adIndex.index);
                }
            }
        } else if (type == 0 && configuration.getFrequency() >= 1) {
            int frequency = configuration.getFrequency();
            int offset = configuration.getOffset();
            // A first ad before the pattern is used only when the offset is positive, placed at
            // index offset - 1.
            boolean hasFirst = configuration.hasFirst() && offset > 0;

            int previousAdIndex, nextAdIndex;

            // With frequency 1 every item from the offset on is paired with an ad index equal to
            // its own original index. Example: offset 2, original index 5 gives previous 4 and
            // next 5.
            if (frequency == 1) {
                if (originalIndex >= offset) {
                    if (originalIndex == offset) {
                        previousAdIndex = hasFirst ? offset - 1 : -1;
                    } else {
                        previousAdIndex = originalIndex - 1;
                    }
                    nextAdIndex = originalIndex;
                } else {
                    previousAdIndex = -1;
                    nextAdIndex = hasFirst ? offset - 1 : -1;
                }
            } else if (frequency < 1) {
                previousAdIndex = -1;
                nextAdIndex = -1;
            } else {
                // range counts whole frequency blocks past the offset. Example: frequency 5,
                // offset 3, original index 14 gives range (14 - 3) / 5 = 2, previous 2 * 5 + 3 - 1
                // = 12 and next 17.
                int range = originalIndex < offset ? -1 : (originalIndex - offset) / frequency;
                if (range >= 0) {
                    if (range == 0) {
                        previousAdIndex = hasFirst ? offset - 1 : -1;
                        nextAdIndex = offset + frequency - 1;
                    } else {
                        previousAdIndex = range * frequency + offset - 1;
                        nextAdIndex = previousAdIndex + frequency;
                    }
                } else {
                    previousAdIndex = -1;
                    nextAdIndex = hasFirst ? offset - 1 : -1;
                }
            }
            // Ad indices further than the threshold become -1, and the next one also when it is at
            // or past the real data size. Example: original index 14 and threshold 2 keep previous
            // 12 (distance 2) but drop next 17 (distance 3).
            previousAdIndex = originalIndex - previousAdIndex > loadThreashold ? -1 : previousAdIndex;
            nextAdIndex = nextAdIndex < mDatasource.getRealDataSize() && nextAdIndex - originalIndex <= loadThreashold ? nextAdIndex : -1;
            // Always two entries, either of them possibly -1, which reloadInsertIfNeeded skips.
            result = Arrays.asList(previousAdIndex, nextAdIndex);
        }
        return result;
    }

    @NonNull
    protected View onCreateInsertView(@NonNull final ViewGroup parent, final int viewType) {
        return onCreateCellView(parent, viewType);
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Checks run in order, so a header type is created as a header even if it equals a
        // built-in type, and insert types are matched before the footer type.
        View view;
        if (isScrollableHeaderViewType(viewType)) {
            view = onCreateScrollableHeaderView(parent, viewType);
        } else if(viewType == R.id.easy_progress_view_type) {
            view = mInflater.inflate(getProgressLayoutId(), parent, false);
        } else if(viewType == R.id.easy_error_view_type) {
            view = mInflater.inflate(getErrorLayoutId(), parent, false);
        } else if(viewType == R.id.easy_empty_view_type) {
            view = mInflater.inflate(getEmptyLayoutId(), parent, false);
        } else if(viewType == R.id.easy_section_type) {
            view = mInflater.inflate(getSectionLayoutId(), parent, false);
        } else if (ArraysKt.contains(getInsertViewTypes(), viewType)) {
            view = onCreateInsertView(parent, viewType);
        } else if(viewType == R.id.easy_footer_view_type) {
            view = mInflater.inflate(getFooterLayoutId(), parent, false);
        } else {
            view = onCreateCellView(parent, viewType);
        }
        return onCreateViewHolder(view, parent, viewType);
    }

}

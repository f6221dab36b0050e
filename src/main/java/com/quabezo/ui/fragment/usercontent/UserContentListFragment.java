/*
 * Base list screen for user-written texts tied to a parcelable bean passed in the arguments. It
 * shows a group of top items first, then the regular paged items, with an optional scrollable
 * header and a floating action button. Loaded content is cast to detailed content so its details
 * are kept, and top items are removed from the page data unless the subclass keeps previous data.
 * processData then flattens top items, each wrapped in TopElement, followed by the expanded
 * regular items into containers. The inner Adapter gives TopElement containers and the header
 * their own view types and leaves cell binding to bindUserContent.
 */
package com.quabezo.ui.fragment.usercontent;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.details.Details;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.interfaces.IUserText;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.compat.CompatUtil;
import com.gardenor.util.primitives.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.cells.ReviewViewHolder;

/**
 * T is the bean read from the arguments, UC the listed item type, and D the details carried by
 * each detailed content.
 */
public abstract class UserContentListFragment<T extends JVBean, UC extends IUserText, D extends Details>
		extends AbstractRecyclerFragment<UC> {

	/**
	 * Read from the "bean" argument in onCreate; banner targeting extras and custom dimensions
	 * both fall back to defaults when it is null.
	 */
	@SuppressWarnings("WeakerAccess")
	protected T bean;
	/**
	 * Set from each loaded detailed content, saved and restored across recreation, and reset to
	 * null on a non-refresh error; getTopCount reports zero while it is null.
	 */
	@SuppressWarnings("WeakerAccess")
	protected D details;

	protected FloatingActionButton fab;
	/**
	 * Null unless a subclass builds one in createHeaderView; when it is non-null the adapter adds
	 * one scrollable header slot for it.
	 */
	protected View headerView;

	/**
	 * Stores the bean under the key onCreate reads back, so instances must be given these
	 * arguments before onCreate runs.
	 */
	public static <T extends JVBean> Bundle createArguments(T bean) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("bean", bean);
		return arguments;
	}

	@NonNull
	@Override
	protected Map<String, Object> createBannerExtras() {
		// Without a bean, banners get no targeting extras.
		return bean == null ? Collections.emptyMap() : bean.getTargetingMap();
	}

	@Override
	protected final void onContentLoaded(Content<UC> content) {
		// Unchecked cast: content handed to this list is expected to be DetailedContent, and
		// onDetailedContentLoaded passes it on to the superclass handler.
		onDetailedContentLoaded((DetailedContent<UC, D>) content);
	}

	@Override
	protected boolean isReturnEnabled() {
		// Going back is blocked while a load is in progress.
		return super.isReturnEnabled() && !isLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so the fragment needs arguments from
		// createArguments.
		bean = getArguments().getParcelable("bean");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_content_list;
	}

	@Override
	protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState) {
		super.onCreateViewSpecific(inflater, view, savedInstanceState);

		// Details come back from saved state before the header is created, so createHeaderView can
		// use them.
		if (savedInstanceState != null) {
			details = savedInstanceState.getParcelable("details");
		}

		fab = view.findViewById(R.id.fab);
		updateFabVisibility();
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFabClick();
			}
		});

		getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Scrolling down (positive dy) hides a visible button and scrolling up shows it
				// again; when shouldShowFab is false the listener leaves the button untouched.
				if (shouldShowFab()) {
					if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
						fab.hide();
					} else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
						fab.show();
					}
				}
			}
		});

		// The header is built after the button setup, with the fragment's root view passed as the
		// container.
		headerView = createHeaderView(LayoutInflater.from(getActivity()), (ViewGroup) view, savedInstanceState);
	}

	protected boolean shouldShowFab() {
		return false;
	}

	@SuppressWarnings("WeakerAccess")
	protected void onFabClick() {
		// nothing
	}

	@Override
	protected void onError(ErrorEvent errorEvent) {
		// Only errors from this fragment's own action event are handled; others are ignored.
		if (ObjectUtil.equals(getActionEvent(), errorEvent.getActionEvent())) {
			// A failed pull-to-refresh keeps the current list and details and only ends the
			// loading state; any other failure drops details, detaches the header, clears paging
			// and shows the error state.
			if (isSwipeRefreshing()) {
				onGlobalLoadFinished();
				setLoading(false);
			} else {
				details = null;
				onHeaderDetached(headerView);
				paging = null;
				onError();
				updateFabVisibility();
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pairs with the restore in onCreateViewSpecific.
		outState.putParcelable("details", details);
	}

	@Override
	public void processData() {
		// Top items come first, each indexed by its place among top items, then regular items
		// indexed by their place in the data; for example 2 top and 3 regular items give top
		// indexes 0 and 1, then whatever expandItem returns for 0, 1 and 2.
		final List<DataContainer> containers = new ArrayList<>();
		final List<UC> topContent = getTopContent();
		if (topContent != null) {
			for (int index = 0; index < topContent.size(); ++index) {
				containers.addAll(createTopContainers(topContent.get(index), index));
			}
		}
		if (getData() != null) {
			for (int index = 0; index < getData().size(); ++index) {
				containers.addAll(expandItem(getData().get(index), index));
			}
		}

		setContainers(containers);
	}

	protected List<DataContainer> createTopContainers(final UC data, final int index) {
		// Wrapping in TopElement is what lets the adapter give the item the top view type.
		return Collections.singletonList(new DataContainer(new TopElement<>(data), index));
	}

	@SuppressWarnings("WeakerAccess")
	protected int getTopCount() {
		// Counts top items only once details are loaded, so before a load or after an error the
		// count is 0.
		return details != null && getTopContent() != null ? getTopContent().size() : 0;
	}

	@SuppressWarnings("WeakerAccess")
	protected void onDetailedContentLoaded(DetailedContent<UC, D> content) {
		if (content != null) {
			details = content.getDetails();
			// The header is notified after new details arrive so the subclass can refresh it.
			onHeaderDetached(headerView);

			List<UC> data = content.getData();
			List<UC> topData = getTopContent();
			// Removes from the page data every item equal to a top item so it is not listed twice;
			// this changes the list held by the content itself.
			if (!shouldKeepPreviousData() && data != null && topData != null) {
				data.removeAll(topData);
			}
		}

		// Runs even when content is null so the superclass still handles the empty result.
		super.onContentLoaded(content);
		updateFabVisibility();
	}

	/**
	 * When true, page data is left as received, including items also shown among the top items.
	 */
	protected abstract boolean shouldKeepPreviousData();

	protected abstract String getTitleText();

	protected abstract String getTopLabel();

	/**
	 * Controls whether the first regular item carries the title with its count.
	 */
	protected boolean showBlockTitle() {
		return true;
	}

	@SuppressWarnings("WeakerAccess")
	@Nullable
	protected abstract List<UC> getTopContent();

	@Override
	protected Screen getTagScreen() {
		return null;
	}

	@Override
	protected SparseArray<String> getCustomDimens() {
		return bean != null ? bean.customDimens() : super.getCustomDimens();
	}

	// Header \\

	@SuppressWarnings("WeakerAccess")
	protected View createHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// nothing by default
		return null;
	}

	@SuppressWarnings("WeakerAccess")
	protected void onHeaderDetached(View header) {
		// nothing by default
	}

	// FAB \\

	protected void updateFabVisibility() {
		// fab must already be set, so this is only valid after onCreateViewSpecific.
		fab.setVisibility(shouldShowFab() ? View.VISIBLE : View.GONE);
	}

	// Empty view \\

	@Override
	protected boolean isEmptyButtonVisible() {
		// The empty state shows the image and main text only; the subtext and button resources are
		// 0.
		return false;
	}

	@Override
	protected int getEmptyImageRes() {
		return R.drawable.picto_empty_state;
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.comment_empty_text;
	}

	@Override
	protected int getEmptySubTextRes() {
		return 0;
	}

	@Override
	protected int getEmptyButtonTextRes() {
		return 0;
	}

	/**
	 * Binds top items and regular items through the same holder type, differing only in the flags
	 * and header passed to bindUserContent.
	 */
	public abstract class Adapter<VH extends ReviewViewHolder>
			extends AbstractAdapter<VH> {

		public Adapter(EasyRecyclerContainerView<UC> rv) {
			super(rv);
		}

		@Override
		protected int getDataViewType(DataContainer container, int position) {
			// isRealData is checked first so only real containers carrying a TopElement get the
			// top view type.
			if (container.isRealData() && TopElement.class.isInstance(container.getData())) {
				return R.id.top_user_content_type;
			}
			return super.getDataViewType(container, position);
		}

		@Override
		public int getScrollableHeaderCount() {
			// Adds one header slot after any slots the superclass reserves.
			return super.getScrollableHeaderCount() + (headerView != null ? 1 : 0);
		}

		@Override
		protected int getScrollableHeaderViewType(int position) {
			// The header sits right after the banner: position 1 with a banner, position 0
			// without.
			final int offset = hasBanner() ? 1 : 0;
			if (headerView != null && position == offset) {
				return R.id.user_content_header_type;
			}
			return super.getScrollableHeaderViewType(position);
		}

		@NonNull
		@Override
		protected View onCreateCellView(ViewGroup parent, int viewType) {
			return inflater.inflate(getCellLayoutRes(viewType), parent, false);
		}

		@Override
		protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
			// Returns the prebuilt header view instead of inflating a new one.
			if (viewType == R.id.user_content_header_type) {
				return headerView;
			}
			return super.onCreateScrollableHeaderView(parent, viewType);
		}

		@LayoutRes
		protected abstract int getCellLayoutRes(int viewType);

		protected boolean isBlockHeader(UC data, int position) {
			// Without top items the regular item at position 0 opens the block; with top items it
			// does so only if it is not itself a top item.
			if (getTopCount() == 0 || getTopContent() == null) {
				return position == 0;
			}
			return !getTopContent().contains(data) && position == 0;
		}

		@Override
		protected void onBindData(VH holder, UC data, int viewType, int position) {
			super.bindItemClick(holder, data, viewType, position);

			boolean blockHeader = isBlockHeader(data, position);

			final CharSequence header;
			if (blockHeader && showBlockTitle()) {
				// The shown count is total items minus top items; for example a total of 12 with 2
				// top items shows the title, the separator and 10, and with no paging it is 0
				// minus the top count.
				String count = " " + getString(R.string.block_title_separator) + " "
						+ Integer.toString((paging != null ? paging.getTotalItemCount() : 0) - getTopCount());
				int color = ContextCompat.getColor(requireContext(), R.color.block_title_count);
				SpannableStringBuilder builder = new SpannableStringBuilder(getTitleText());
				// Only the count part is colored; the title keeps the default text color.
				CompatUtil.append(builder, count, new ForegroundColorSpan(color), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				header = builder;
			} else {
				header = null;
			}

			// Regular items are never top-first or top-last; the block-header flag is passed as
			// the collapsible argument.
			bindUserContent(holder, data, false, false, blockHeader, header);
		}

		@Override
		protected void onBindData(VH holder, DataContainer container, int viewType, int position) {
			if (viewType == R.id.top_user_content_type) {
				TopElement<UC> element = (TopElement<UC>) container.getData();

				int topCount = getTopCount();
				// First and last come from the index set in createTopContainers, and only the
				// first top item gets the top label as its header.
				boolean topFirst = container.getOriginalIndex() == 0;
				boolean topLast = container.getOriginalIndex() == topCount - 1;
				String header = topFirst ? getTopLabel() : null;
				bindUserContent(holder, element.getContent(), topFirst, topLast, false, header);
			} else {
				super.onBindData(holder, container, viewType, position);
			}
		}

		protected abstract void bindUserContent(VH holder, UC data, boolean topFirst, boolean topLast,
		                                        boolean collapsible, CharSequence header);
	}

	/**
	 * Wraps a top item so that it gets its own view type in the list.
	 */
	public static class TopElement<UC extends IUserText> {

		private UC content;

		public TopElement(UC content) {
			this.content = content;
		}

		public UC getContent() {
			return content;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			TopElement that = (TopElement) o;
			// Equality and hash follow the wrapped content, so two wrappers of equal items are
			// equal.
			return content != null ? content.equals(that.content) : that.content == null;
		}

		@Override
		public int hashCode() {
			return content != null ? content.hashCode() : 0;
		}

	}
}

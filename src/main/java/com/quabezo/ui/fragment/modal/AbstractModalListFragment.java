/*
 * Single-choice list modal where subclasses supply the items, their labels, a default index and
 * how a choice becomes a result bundle. onCreate fetches the data list once and restores the
 * selected index from saved state or takes it from getDefaultIndex, so both are ready before
 * createContentView builds the RecyclerView. Tapping a row marks it as selected, redraws the list
 * and posts a ModalActivity.CloseResult with RESULT_OK on the default EventBus.
 */
package com.quabezo.ui.fragment.modal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.activity.ModalActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

abstract public class AbstractModalListFragment<T extends Parcelable> extends AbstractModalFragment
{
	protected abstract String getItemLabel(T item);
	protected abstract List<T> getData();
	protected abstract int getDefaultIndex();
	protected abstract Bundle createResultBundle(T selectedItem);

	protected RecyclerView recyclerView;
	protected List<T> data;
	/**
	 * Index of the row whose check mark is shown; -1 or any other index outside data leaves every
	 * row unchecked, since no position equals it.
	 */
	protected int selectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getData runs before getDefaultIndex so a subclass can compute the default from data, as
		// GameMachineListFragment does with indexOf.
		data = getData();
		if (savedInstanceState != null)
		{
			selectedIndex = savedInstanceState.getInt("selectedIndex");
		}
		else
		{
			selectedIndex = getDefaultIndex();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		recyclerView = (RecyclerView) inflater.inflate(R.layout.simple_list, container, false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new Adapter(getActivity()));
		return recyclerView;
	}

	protected void selectItem(int position)
	{
		selectedIndex = position;
		// A full refresh is needed so the previously selected row hides its check mark and the new
		// one shows it.
		recyclerView.getAdapter().notifyDataSetChanged();

		EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK, createResultBundle(data.get(position))));
	}

	protected class Adapter extends RecyclerView.Adapter<AbstractModalListFragment.ViewHolder>
	{
		private LayoutInflater inflater;

		public Adapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public AbstractModalListFragment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new AbstractModalListFragment.ViewHolder(inflater.inflate(R.layout.cell_modal_list, parent, false));
		}
		
		@Override
		public void onBindViewHolder(final AbstractModalListFragment.ViewHolder holder, int position)
		{
			holder.titleView.setText(getItemLabel(data.get(position)));
			holder.checkBox.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position is read at click time rather than taken from the bound value,
					// which can be stale after list changes; NO_POSITION means the holder no
					// longer maps to an item, so the click is ignored.
					int position = holder.getAdapterPosition();
					if (position == RecyclerView.NO_POSITION)
					{
						return;
					}
					selectItem(position);
				}
			});

			// Cell layouts without a separator view are allowed; in the others, the last row hides
			// its separator so none trails the list.
			if (holder.separator != null)
			{
				if (position == getItemCount() - 1)
				{
					holder.separator.setVisibility(View.GONE);
				}
				else
				{
					holder.separator.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return data.size();
		}
	}

	protected static class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView titleView;
		public ImageView checkBox;
		public View separator;

		public ViewHolder(View itemView)
		{
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.text);
			checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
			separator = itemView.findViewById(R.id.separator);
		}
	}
}

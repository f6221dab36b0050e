/*
 * Base for presenters of machine-filtered lists. createView inflates the layout chosen by
 * getLayoutRes without attaching it, and bindItem runs bindContent and then bindExtras for each
 * item. Null items are skipped unless a subclass makes hasEmptyItems return true, in which case
 * both hooks receive null.
 */
package cells;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import app.cells.StoreViewHolder;

import com.quabezo.models.interfaces.IMachineFiltered;
import com.quabezo.models.interfaces.IMachineFilteredItem;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;

public abstract class MachineFilteredAdapter<T extends IMachineFilteredItem, U extends Parcelable & IMachineFiltered<T>>
{
	protected LayoutInflater inflater;

	public MachineFilteredAdapter(LayoutInflater inflater)
	{
		this.inflater = inflater;
	}

	public View createView(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because the RecyclerView attaches the returned view itself. The
		// parent is still passed so that the layout params are resolved against it.
		return inflater.inflate(getLayoutRes(viewType), parent, false);
	}

	protected boolean hasEmptyItems()
	{
		return false;
	}

	public void bindItem(EasyRecyclerFragment<U> fragment, StoreViewHolder viewHolder, T item, int position, int internalPosition, boolean isEmpty)
	{
		if (item != null || hasEmptyItems())
		{
			bindContent(fragment, viewHolder, item, position, internalPosition, isEmpty);
			bindExtras(fragment, viewHolder, item, position, internalPosition, isEmpty);
		}
	}

	protected abstract void bindContent(EasyRecyclerFragment<U> fragment, StoreViewHolder viewHolder, T item, int position, int internalPosition, boolean isEmpty);

	protected abstract void bindExtras(EasyRecyclerFragment<U> fragment, StoreViewHolder viewHolder, T item, int position, int internalPosition, boolean isEmpty);

	@LayoutRes
	public abstract int getLayoutRes(int viewType);
}

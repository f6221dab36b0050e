/*
 * Base for game summary blocks bound to a JVBean: the subclass gives the layout, and this class
 * finds the cover, mirror cover, title and machines views, sets the title and machines text, and
 * always shows the block on bind. In mode 3 it slides in when shown and posts the item's id on the
 * default EventBus after binding.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import card.presenter.CellPresenter;
import event.ItemIdEvent;

public abstract class GameSummaryBlock<T extends JVBean> extends BaseBlock<T> {

	protected ImageView coverImage;
	protected ImageView coverImageMirror;
	protected TextView title;
	protected TextView machines;

	@Override
	protected boolean shouldAnimate() {
		return mode == 3;
	}

	@Override
	public boolean isLargeMode(int mode) {
		return mode > 0;
	}

	@Override
	protected void bindItem() {
		bindTitle();
		bindMachines();

		applyVisibility(View.VISIBLE);

		if (mode == 3 && rootView != null)
			EventBus.getDefault().post(new ItemIdEvent(this.item.getId()));
	}

	protected void bindTitle() {
		title.setText(item.getTitle());
	}

	protected void bindMachines() {
		// A non-null machineFilter replaces the item's machines with that single machine parsed as
		// a decimal integer, so a non-numeric filter throws NumberFormatException.
		List machinesList = machineFilter == null ? item.getMachines() : Collections.singletonList(Integer.parseInt(machineFilter));
		CellPresenter.setMachinesText(machines, machinesList);
	}

	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, int idx) {
		View view = inflater.inflate(getLayoutRes(), parent, false);

		coverImage = view.findViewById(R.id.cover_image);
		coverImageMirror = view.findViewById(R.id.cover_image_mirror);
		title = view.findViewById(R.id.title);
		machines = view.findViewById(R.id.machines);

		return view;
	}

	@Override
	public boolean isScrollable() {
		return true;
	}

	@LayoutRes
	protected abstract int getLayoutRes();

}

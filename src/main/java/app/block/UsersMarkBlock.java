/*
 * Mark block for the users' mark: it supplies the value, orange colour and title to MarkBlock, and
 * in modes other than 2 makes the whole view clickable when a users' mark exists.
 */
package app.block;

import android.view.View;

import com.quabezo.R;
import com.quabezo.models.events.tagging.TagEvent;
import com.gardenor.util.collection.IterUtil;

import app.data.IntHolder;
import app.data.IntPair2;
import org.greenrobot.eventbus.EventBus;

public class UsersMarkBlock extends MarkBlock {

	@Override
	protected void bindItem() {
		super.bindItem();

		if (mode != 2) {
			getView().setOnClickListener(item.getUsersMark() == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing without a related game. A single platform posts an IntHolder
					// with the ID, zero or several platforms post an IntPair2 with the ID and 1,
					// and then a click tag is sent.
					if (item.getRelatedGame() != null) {
						int machineCount = IterUtil.isEmpty(item.getMachines()) ? 0 : item.getMachines().size();
						if (machineCount == 1) {
							EventBus.getDefault().post(new IntHolder(item.getId()));
						} else {
							EventBus.getDefault().post(new IntPair2(item.getId(), 1));
						}
						new TagEvent(UsersMarkBlock.this.trackingName.toLowerCase(), "clic", "review_users").post();
					}
				}
			});
		}
	}

	@Override
	public int getNoMarkTextRes() {
		return R.id.empty_text;
	}

	@Override
	public float getMarkFloat() {
		// -1 stands for no mark when the decimal value is null.
		return item.getUsersMarkkDecimal() == null ? -1.0f : item.getUsersMarkkDecimal();
	}

	@Override
	public int getMarkInt() {
		return item.getUsersMark() == null ? -1 : item.getUsersMark();
	}

	@Override
	public int getMarkColorRes() {
		return R.color.orange;
	}

	@Override
	public int getTitleRes() {
		return R.string.block_small_mark_users_title;
	}

	@Override
	public boolean isLargeMode(int modeFlag) {
		return modeFlag >= 2;
	}
}

/*
 * Shows a profile's gaming machines as badges in staggered rows, or, on one's own profile, an
 * empty state whose button opens the machine selection modal. bindItem turns machine ids into
 * machines through Config.MACHINE_CONVERTER. On one's own profile the ids come from the signed-in
 * user, otherwise from the profile. renderMachines then rebuilds the rows. setOwnProfile must be
 * called before binding to pick the source, and createContentView sets up the container and empty
 * view used by the rest of the code.
 */
package app.block;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.support.NetworkUtil2;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Machine;
import com.quabezo.models.api.user.Profile;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.screen.ScreenUtil;

import deeplink.Navigator;

import session.SessionManager;

import java.util.List;
import java.util.Set;

public class ProfileMachinesBlock extends BaseBlock<Profile> implements Dismissible {

	private boolean ownProfile;
	private ViewGroup machinesContainer;
	private View emptyView;

	private void openMachineSelection(View view) {
		Navigator.startModal(activity, Navigator.ModalType.MACHINE_SELECTION);
	}

	private void renderMachines(List<Machine> machines) {
		machinesContainer.removeAllViews();
		LinearLayout line = new LinearLayout(activity);
		line.setOrientation(LinearLayout.HORIZONTAL);
		machinesContainer.addView(line);

		int midWidth = machinesContainer.getResources().getDimensionPixelSize(R.dimen.profile_machines_mid_width);
		int topMargin = machinesContainer.getResources().getDimensionPixelSize(R.dimen.profile_machines_top_margin);
		int machineSize = machinesContainer.getResources().getDimensionPixelSize(R.dimen.profile_machine_size);
		int elementMargin = machinesContainer.getResources().getDimensionPixelSize(R.dimen.spacing_3);

		// calculate perLine
		int size = ScreenUtil.getScreenWidth(activity);
		int marginOfLeftRight = activity.getResources().getDimensionPixelOffset(R.dimen.spacing_10);
		size -= 2 * marginOfLeftRight;
		// n badges take n*machineSize + (n-1)*elementMargin, so the count that fits is (width +
		// margin) / (size + margin). For example, 1000 px usable with 100 px badges and 12 px gaps
		// gives 1012 / 112 = 9.
		size = (size + elementMargin) / (machineSize + elementMargin);
		int perLine = size;

		// if there's less than perLine, align to start
		if (machines.size() < perLine) {
			LinearLayout.LayoutParams params =
					((LinearLayout.LayoutParams) machinesContainer.getLayoutParams());
			// This changes the container's existing layout params in place when there are fewer
			// machines than perLine.
			params.gravity = Gravity.START; // if rtl ? gravity.right : gravity.left
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		// add elements
		for (int i = 0; i < machines.size(); i++) {
			Machine machine = machines.get(i);

			TextView machineView = (TextView) inflater.inflate(R.layout.profile_machine, line, false);

			LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) machineView.getLayoutParams());
			// Only the last machine overall loses its right gap; the last badge of a full row
			// keeps it.
			params.rightMargin = i < machines.size() - 1 ? elementMargin : 0;
			String machineBadgeLayoutName = "badge_" + machine.getAlias().toLowerCase() + "_profil";
			int machineBadgeLayout = NetworkUtil2.getDrawableId(activity, machineBadgeLayoutName);
			Drawable machineBadge;
			// A result of 0 means no machine-specific badge drawable was found, so the generic
			// badge is tinted with the machine color using MULTIPLY.
			if (machineBadgeLayout == 0) {
				machineBadge = ContextCompat.getDrawable(activity, R.drawable.badge_generic_profil);

				// mutate gives this drawable its own state, so the tint does not spread to other
				// uses of the same drawable resource.
				machineBadge.mutate();
				machineBadge.setColorFilter(machine.resolveColor(activity), PorterDuff.Mode.MULTIPLY);
			} else {
				machineBadge = ContextCompat.getDrawable(activity, machineBadgeLayout);
				machineBadge.mutate();
				// A dedicated badge is drawn untinted.
				machineBadge.setColorFilter(null);
			}
			machineView.setBackground(machineBadge);
			machineView.setText(machine.getAlias());

			// every other line holds one machine less

			int currentPerLine = perLine;
			// The container's child count is the number of rows so far: an odd count means a full
			// row, an even count a row with one fewer badge. With perLine 4 and 9 machines, the
			// rows hold 4, 3, then 2.
			if (machinesContainer.getChildCount() % 2 == 0) {
				currentPerLine--;
			}
			line.addView(machineView);

			if (line.getChildCount() % currentPerLine == 0) {
				line = new LinearLayout(activity);
				line.setOrientation(LinearLayout.HORIZONTAL);
				ViewGroup.MarginLayoutParams marginParams =
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A row started after a full row is a short row and is shifted by midWidth, which
				// gives the staggered look; a row started after a short row begins at the edge.
				marginParams.setMargins(currentPerLine == perLine ? midWidth : 0, topMargin, 0, 0);
				line.setLayoutParams(marginParams);
				machinesContainer.addView(line);
			}
		}
	}

	@Override
	protected void bindItem() {
		// One's own profile reads the session user's machines rather than the profile's.
		Set<Integer> profileMachines = ownProfile ? SessionManager.getInstance().getCurrentUser().getMachines() : item.getMachines();
		// Ids the converter maps to null are dropped, and a null id set leaves machines null.
		List<Machine> machines = profileMachines == null ? null : Lists
				.newArrayList(Iterables.filter(Iterables.transform(profileMachines, Config.MACHINE_CONVERTER), Predicates.notNull()));

		if (IterUtil.isEmpty(machines)) {
			// Only one's own profile shows the empty state; another profile with no machines hides
			// the whole block.
			if (ownProfile) {
				// display empty view
				machinesContainer.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				applyVisibility(View.VISIBLE);
			} else {
				// don't display
				applyVisibility(View.GONE);
			}
		} else {
			machinesContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			renderMachines(machines);
			applyVisibility(View.VISIBLE);
		}
	}

	public ProfileMachinesBlock setOwnProfile(boolean ownProfile) {
		this.ownProfile = ownProfile;
		return this;
	}

	@Override
	public boolean isEmptyShown() {
		return emptyView.getVisibility() == View.VISIBLE;
	}

	@Override
	@NonNull
	protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
		rootView = inflater.inflate(R.layout.block_profile_gamer_hexa, container, false);
		machinesContainer = (ViewGroup) rootView.findViewById(R.id.content);

		emptyView = rootView.findViewById(R.id.empty_view);
		ImageView imageView = emptyView.findViewById(R.id.empty_image);
		imageView.setImageResource(R.drawable.empty_state_profile_machines);
		emptyView.findViewById(R.id.empty_text).setVisibility(View.GONE);
		TextView button = (TextView) emptyView.findViewById(R.id.empty_button);
		button.setText(R.string.empty_view_profile_machine_button);
		button.setOnClickListener(view -> openMachineSelection(view));

		return rootView;
	}
}

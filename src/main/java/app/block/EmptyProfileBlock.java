/*
 * Shows the empty-profile placeholder, an image and a message with its button hidden, when there
 * is no profile or the profile has no text, badges, info or machines. Otherwise bindItem does
 * nothing and the view stays hidden from createView.
 */
package app.block;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.user.Profile;
import com.gardenor.util.collection.IterUtil;

public class EmptyProfileBlock extends BaseBlock<Profile> {
	private TextView emptyText;
	private ImageView emptyImage;

	@Override
	protected void bindItem() {
		if (item == null
				|| (TextUtils.isEmpty(item.getTextContent())
				&& IterUtil.isEmpty(item.getBadges())
				&& item.getInfo() == null
				&& IterUtil.isEmpty(item.getMachines()))) {
			emptyImage.setImageResource(R.drawable.profil_description_empty);
			emptyText.setText(R.string.empty_view_profile_my);

			applyVisibility(View.VISIBLE);
		}
	}

	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, int idx) {
		// rootView is assigned here as well; BaseBlock.createView then stores the same returned
		// view.
		rootView = inflater.inflate(R.layout.empty_view_profile, parent, false);

		emptyText = (TextView) rootView.findViewById(R.id.empty_text);
		emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
		rootView.findViewById(R.id.empty_button).setVisibility(View.GONE);

		return rootView;
	}
}

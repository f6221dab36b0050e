/*
 * Fills a card describing the game related to the bound item: title, cover image, available
 * machines, release date and genres, each bound by its own helper against views in the inflated
 * layout. bindItem runs the helpers only when the item has a related game, then makes the whole
 * card clickable and shows it. With no game the view stays hidden, as BaseBlock.createView left
 * it. Each text helper hides its view when its data is missing, and otherwise puts a resource
 * string as a styled prefix in front of the text.
 */
package app.block;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IRelatedGame;
import com.gardenor.util.view.TextViewUtil;

import java.util.List;

import card.presenter.CellPresenter;
import deeplink.Navigator;
import arrays.StringArrays;

public class AboutGameBlock extends BaseBlock<IRelatedGame> {

	@Override
	protected void bindItem() {
		final Game game = item.getRelatedGame();

		if (game != null) {
			bindTitle(game);
			bindCover(game);
			bindMachines(game);
			bindReleaseDate(game);
			bindGenres(game);

			// The click opens the related game itself, not the host item, passing the tracking
			// name on, and posts a tagging event under the lowercased tracking name.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Navigator.openBean(activity, game, getTrackingName());
					new TagEvent(trackingName.toLowerCase(), "clic", "about_game").post();
				}
			});

			// Goes through applyVisibility rather than setVisibility so the visibility listener,
			// the optional slide-in and the on-screen check all run.
			applyVisibility(View.VISIBLE);
		}
	}

	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent, int idx) {
		return inflater.inflate(R.layout.block_about_game, parent, false);
	}

	private void bindTitle(@NonNull Game game) {
		((TextView) rootView.findViewById(R.id.title)).setText(game.getTitle());
	}

	private void bindCover(@NonNull Game game) {
		final String cover = game.getCoverUrl();

		final ImageView image = rootView.findViewById(R.id.image);

		// Only a null cover URL hides the image; any other string, even an empty one, is handed to
		// the loader.
		if (cover == null) {
			image.setVisibility(View.GONE);
		} else {
			final Context context = activity;
			// The pixel width read from the dimension resource is passed to the loader along with
			// the URL.
			final int width = context.getResources().getDimensionPixelSize(R.dimen.block_about_game_image_width);

			CellPresenter.loadImage(context, image, cover, width);
		}
	}

	private void bindMachines(@NonNull Game game) {
		final List machines = game.getMachines();
		final TextView textView = rootView.findViewById(R.id.machines);

		if (machines == null || machines.isEmpty()) {
			// Hide if no machines
			textView.setVisibility(View.GONE);
		} else {
			final String prefix = activity.getString(R.string.block_about_game_available);
			// Machines go through the config alias converter and are joined with ", ", so two
			// machines A and B become "P A, B" for prefix P.
			final String machinesString = prefix + " " + StringArrays.join(", ", machines, Config.MACHINE_ALIAS_CONVERTER);

			// The grey colour call returns a Spannable that is fed into the bold call, so both
			// stylings stack on the same text before it is set.
			Spannable active = TextViewUtil.setColoredText(textView, machinesString, prefix, ContextCompat.getColor(activity, R.color.grey_300));
			active = TextViewUtil.setTextBold(textView, active, machinesString, prefix);

			textView.setText(active);
		}
	}

	private void bindReleaseDate(@NonNull Game game) {
		final String releaseDate = game.getReleaseDate();
		final TextView textView = rootView.findViewById(R.id.release_date);

		if (releaseDate != null) {
			final String prefix = activity.getString(R.string.release_date_prefix);
			final String releaseDateText = prefix + " " + releaseDate;

			Spannable active = TextViewUtil.setTextColor(textView, releaseDateText, prefix, ContextCompat.getColor(activity, R.color.grey_300));
			active = TextViewUtil.setTextBold(textView, active, releaseDateText, prefix);

			textView.setText(active);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private void bindGenres(@NonNull Game game) {
		final List genres = game.getGenres();
		final TextView textView = rootView.findViewById(R.id.genre);

		if (genres == null || genres.isEmpty()) {
			textView.setVisibility(View.GONE);
		} else {
			final String prefix = activity.getString(R.string.genre_prefix);
			// Same pattern as the release date but with the genre converter; the local named
			// releaseDateText holds the genre line here.
			final String releaseDateText = prefix + " " + StringArrays.join(", ", genres, Config.GENRE_CONVERTER);

			Spannable active = TextViewUtil.setTextColor(textView, releaseDateText, prefix, ContextCompat.getColor(activity, R.color.grey_300));
			active = TextViewUtil.setTextBold(textView, active, releaseDateText, prefix);

			textView.setText(active);
		}
	}
}

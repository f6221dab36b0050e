/*
 * Supplies the game details rows for DetailsBlock: publishers, French release date, genres,
 * themes, values from getPegi and modes, in that order, with no line-break rows. Genre, theme and
 * mode lists are converted to display strings; absent lists become null so their rows are hidden.
 */
package app.block;

import com.quabezo.R;
import com.quabezo.models.api.config.Genre;
import com.quabezo.models.api.config.Mode;
import com.quabezo.models.api.config.Theme;
import com.quabezo.models.api.games.GameDetails;

import java.util.ArrayList;
import java.util.List;

import arrays.StringArrays;

public class GameDetailsBlock extends DetailsBlock<GameDetails> {


	@Override
	protected int getLabelColor() {
		return R.color.colorOnBackground;
	}

	@Override
	protected List<DetailsRow> getRows() {
		List<DetailsRow> rows = new ArrayList<DetailsRow>();

		rows.add(new DetailsRow(R.plurals.game_publishers, item.getPublishers()));
		rows.add(new DetailsRow(R.string.game_releaseFr, item.getReleaseDateFr()));
		rows.add(new DetailsRow(R.plurals.game_genres, item.getGenres() == null ? null : StringArrays.convert(item.getGenres(), Genre.STRING_CONVERTER)));
		rows.add(new DetailsRow(R.plurals.game_themes, item.getThemes() == null ? null : StringArrays.convert(item.getThemes(), Theme.STRING_CONVERTER)));
		rows.add(new DetailsRow(R.plurals.game_pegis, item.getPegi()));
		rows.add(new DetailsRow(R.plurals.game_modes, item.getModes() != null ? StringArrays.convert(item.getModes(), Mode.STRING_CONVERTER) : null));

		return rows;
	}

	@Override
	protected int getValueColor() {
		return R.color.colorOnBackgroundLight;
	}
}

package presenters;

import androidx.annotation.Nullable;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.quabezo.models.api.games.Game;
import com.quabezo.ui.tv.util.PaletteInfo;

/**
 * The text of a game's details row on TV: title, release date and description, in the colours of
 * the cover's palette when there is one.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {
    @Nullable
    private final PaletteInfo palette;

    public DetailsDescriptionPresenter(@Nullable PaletteInfo palette) {
        this.palette = palette;
    }

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        if (item instanceof Game) {
            final Game game = (Game) item;
            viewHolder.getTitle().setText(game.getTitle());
            viewHolder.getSubtitle().setText(game.getReleaseDate());
            viewHolder.getBody().setText(game.getDescription());
        }
        if (palette != null) {
            viewHolder.getTitle().setTextColor(palette.getTitleTextColor());
            viewHolder.getSubtitle().setTextColor(palette.getBodyTextColor());
            viewHolder.getBody().setTextColor(palette.getBodyTextColor());
        }
    }
}

package cells;

import android.view.LayoutInflater;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;

import app.cells.OfflineAdViewHolder;

/**
 * Binds a game as a plain cell (cover, title, genres, release date, machines), without the
 * favourite star: the game header of the reviews screens and the games of search results.
 */
public class HeaderBinderFactory extends BaseGameAdapter<Game, OfflineAdViewHolder> {

    public HeaderBinderFactory(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.cell_game_default;
    }
}

package a5;

import android.view.LayoutInflater;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;

import app.cells.OfflineAdViewHolder;
import cells.BaseGameAdapter;

/**
 * Game cells of the games-tab blocks, in the default or the compact layout.
 */
public class GameCellPresenter extends BaseGameAdapter<Game, OfflineAdViewHolder> {
    private final boolean compact;

    public GameCellPresenter(LayoutInflater inflater, boolean compact) {
        super(inflater);
        this.compact = compact;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return compact ? R.layout.cell_game_compact : R.layout.cell_game_default;
    }
}

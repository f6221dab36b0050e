package presenter;

import android.view.LayoutInflater;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;

import card.presenter.BigCardPresenter;

/**
 * The first card of a video block: a big card laid out as a player, its image under a play
 * button.
 */
public class PlayerCellPresenter<T extends JVContentBean> extends BigCardPresenter<T> {

    public PlayerCellPresenter(LayoutInflater inflater, String source) {
        super(inflater, source);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.card_player;
    }
}

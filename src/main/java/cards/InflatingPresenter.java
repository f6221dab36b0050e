package cards;

import android.view.LayoutInflater;

import com.quabezo.models.api.common.JVContentBean;

import card.presenter.SmallCardPresenter;

/**
 * Inflates and binds the small content cards of the summary blocks and sections; sourceName tags
 * the screen the cards are opened from.
 */
public class InflatingPresenter<T extends JVContentBean> extends SmallCardPresenter<T> {

    public InflatingPresenter(LayoutInflater inflater, String sourceName) {
        super(inflater, sourceName);
    }
}

/*
 * Provides a game's related news to the native-ad card list, shown as big cards. Editor items are
 * dropped unless sponsored content should be shown. A click is forwarded to the base handler and
 * then tagged with the game's title. Ads are always enabled, and their position comes from a
 * string resource.
 */
package app.block;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.util.premium.PremiumManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Block for news related to a game.
 */
public class GameNewsBlock extends NativeAdBlock<Game, JVContentBean> {


    @Override
    protected List<? extends JVContentBean> getItems() {
        List<JVContentBean> baseNews = item.getRelatedNews();
        // No related news yields null instead of an empty list.
        if (baseNews == null) {
            return null;
        }
        List<JVContentBean> hideEditorial = new ArrayList<>();
        for (JVContentBean jvContentBean : baseNews) {
            // Keeps an item if it is not an editor item, or if sponsored content is allowed; for
            // example, when sponsored content is hidden, an editor item is dropped and the other
            // items are kept.
            if(!jvContentBean.isEditor() || PremiumManager.getInstance(activity).shouldShowSponsored()) {
                hideEditorial.add(jvContentBean);
            }
        }
        return hideEditorial;
    }

    @Override
    protected CardSize getCardSize() {
        return CardSize.BIG;
    }

    @Override
    protected void onItemClick(int itemPosition, JVContentBean item) {
        super.onItemClick(itemPosition, item);
        // The tag label is the title of the game this block shows, not the title of the clicked
        // news item.
        new TagEvent(getTrackingName().toLowerCase(), "clic_article", this.item.getTitle()).post();
    }

    @Override
    protected int getAdPosition() {
        return R.string.game_home_native;
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }
}

/*
 * Provides the related news of an item to the native-ad card list, shown as small cards and
 * filtered like other news lists so that editor items appear only when sponsored content is
 * allowed. The same constructor flag decides whether ads are enabled. A click posts a tracking tag
 * and an analytics bounce event.
 */
package app.block;

import androidx.annotation.StringRes;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.news.News;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.event.GAEventTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Block for news related to other news.
 */
public class RelatedNewsBlock<T extends IRelatedNews> extends NativeAdBlock<T, News> {

    private int adPosition;
    /**
     * Stored under the name dividerShown but used only as the ad-enabled flag.
     */
    private boolean dividerShown;

    public RelatedNewsBlock(boolean dividerShown, @StringRes int adPosition) {
        super();
        this.dividerShown = dividerShown;
        this.adPosition = adPosition;
    }

    @Override
    protected boolean isAdEnabled() {
        return dividerShown;
    }

    @Override
    protected int getAdPosition() {
        return adPosition;
    }

    @Override
    protected CardSize getCardSize() {
        return CardSize.SMALL;
    }

    @Override
    protected List<? extends News> getItems() {
        // The item's related news container is read without a null check; only a null data list
        // gives a null result.
        List<News> baseNews = item.getRelatedNews().getData();
        if (baseNews == null) {
            return null;
        }
        List<News> hideEditorial = new ArrayList<>();
        for (News jvContentBean : baseNews) {
            // Editor items are kept only when sponsored content should be shown; all other items
            // are always kept.
            if(!jvContentBean.isEditor() || PremiumManager.getInstance(activity).shouldShowSponsored()) {
                hideEditorial.add(jvContentBean);
            }
        }
        return hideEditorial;
    }

    @Override
    protected void onItemClick(int itemPosition, News item) {
        super.onItemClick(itemPosition, item);
        new TagEvent(trackingName.toLowerCase(), "clic", "linked_news").post();
        GAEventTag.GAEventTagBuilder geTag = TagManager.ga()
                .event(Category.UX, "Bounce")
                .label(getTrackingName() + "_Bouncer");
        // Custom dimensions are attached only when the displayed item is a JVBean; otherwise the
        // event is sent without them.
        if(this.item instanceof JVBean) {
            geTag.customDimens(((JVBean)this.item).customDimens());
        }
        geTag.tag();
    }
}

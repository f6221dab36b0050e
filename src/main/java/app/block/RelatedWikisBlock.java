/*
 * Lists the item's related wikis as small cards; a click opens the wiki through the parent, then
 * posts a clic_wiki tagging event with the host item's title.
 */
package app.block;

import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IRelatedWikis;

import java.util.List;

public class RelatedWikisBlock extends NativeAdBlock<IRelatedWikis, Wiki> {

	@Override
	protected List<? extends Wiki> getItems() {
		return item.getRelatedWikis() != null ? item.getRelatedWikis().getData() : null;
	}

	@Override
	protected CardSize getCardSize() {
		return CardSize.SMALL;
	}

	@Override
	protected void onItemClick(int position, Wiki item) {
		super.onItemClick(position, item);

		new TagEvent(getTrackingName().toLowerCase(), "clic_wiki", this.item.getTitle()).post();
	}
}

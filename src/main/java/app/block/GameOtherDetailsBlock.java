/*
 * Builds the rows of a game details block in a fixed order: website, medias, US and Japanese
 * release dates, business models and languages, with the label and value colors for the base to
 * use.
 */
package app.block;

import com.quabezo.R;
import com.quabezo.models.api.games.GameDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Block showing game details, including website, medias, release dates, business models and languages.
 */
public class GameOtherDetailsBlock extends DetailsBlock<GameDetails>{

    @Override
    protected List<DetailsRow> getRows() {
        List<DetailsRow> rows = new ArrayList<>();
        // The row gets its fixed display text only when a website exists, and the URL is passed as
        // the third argument; with no website both are null.
        rows.add(new DetailsRow(R.string.game_website, item.getWebsite() == null ? null : activity.getString(R.string.game_website_content), item.getWebsite()));
        // Plural resources are used for list values; null values are passed to DetailsRow as they
        // are.
        rows.add(new DetailsRow(R.plurals.game_medias, item.getMedias()));
        rows.add(new DetailsRow(R.string.game_releaseUS, item.getReleaseDateUs()));
        rows.add(new DetailsRow(R.string.game_releaseJP, item.getReleaseDateJp()));
        rows.add(new DetailsRow(R.plurals.game_business_models, item.getBusinessModel()));
        rows.add(new DetailsRow(R.plurals.game_lang_fr, item.getLangs()));
        return rows;
    }

    @Override
    protected int getLabelColor() {
        return R.color.colorOnBackground;
    }

    @Override
    protected int getValueColor() {
        return R.color.colorOnBackgroundLight;
    }
}

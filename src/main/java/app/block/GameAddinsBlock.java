/*
 * Turns a game's add-ons into label and value detail rows: a title, a release date and a machine
 * list for each add-on, with a NEWLINE row between consecutive add-ons. For example, two add-ons
 * give 3 + 1 + 3 = 7 rows, and a null list gives an empty list.
 */
package app.block;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.GameDetails;

import java.util.ArrayList;
import java.util.List;

import arrays.StringArrays;

public class GameAddinsBlock extends DetailsBlock<GameDetails> {
    @Override
    protected List<DetailsRow> getRows() {
        List<DetailsRow> rows = new ArrayList<>();

        if (item.getAddins() != null) {
            for (int i = 0; i < item.getAddins().size(); i++) {
                Game dlc = item.getAddins().get(i);
                rows.add(new DetailsRow(R.string.game_dlc_title, dlc.getTitle()));
                rows.add(new DetailsRow(R.string.game_dlc_publish_date, dlc.getReleaseDate()));
                // A null machine list gives a null value. Otherwise the machine names are joined
                // through the config's full-name converter.
                rows.add(new DetailsRow(R.plurals.game_dlc_machines, dlc.getMachines() == null ? null : StringArrays.join(dlc.getMachines(), Config.MACHINE_FULL_NAME_CONVERTER)));
                if (i != item.getAddins().size() - 1) {
                    rows.add(DetailsRow.NEWLINE);
                }
            }
        }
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

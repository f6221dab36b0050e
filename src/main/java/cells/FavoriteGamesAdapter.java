/*
 * Adds a favorite star to game rows. bindGame sets the star's icon, tint, visibility and activated
 * state from Favorites, and a click runs the toggle with a Realm supplied by
 * PremiumUtils.runInRealm. A game with one machine is toggled directly. A game with several
 * machines either has all its favorite entries removed at once or opens a dialog to pick a
 * machine.
 */
package cells;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import app.cells.AdViewHolder;

import com.quabezo.R;
import com.quabezo.api.utils.Favorites;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.fragment.dialog.SelectMachineForFavoritesFragment;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;

public class FavoriteGamesAdapter<VH extends AdViewHolder> extends BaseGameAdapter<Game, VH>
{
    /**
     * When this is false the star is hidden on every row, whatever the game's machines.
     */
    protected boolean favoritesEnabled;

    public FavoriteGamesAdapter(LayoutInflater inflater, boolean favoritesEnabled)
    {
        super(inflater);
        this.favoritesEnabled = favoritesEnabled;
    }

    private static void toggleFavorite(Game game, FragmentActivity activity, AdViewHolder viewHolder, Realm realm)
    {
        Favorites favorites = Favorites.getInstance();

        // With exactly one machine the check is per game and machine pair, but removal drops the
        // whole game by id. Afterwards the button state is read back from Favorites rather than
        // flipped.
        if (game.getMachines().size() == 1)
        {
            // The element is unboxed, so a null entry would throw NullPointerException.
            int machine = game.getMachines().get(0);

            if (favorites.contains(game.getId(), machine))
            {
                // remove game
                favorites.removeGame(realm, game.getId());
                Favorites.trackGameRemoval(game.customDimens());
            }
            else
            {
                // add game
                favorites.add(realm, game.getId(), machine);
                Favorites.trackGameFavourite(activity, game, machine, game.customDimens());
            }

            viewHolder.button.setActivated(favorites.contains(game.getId(), machine));
        }
        else
        {
            // Any favorite entry for a multi-machine game removes the whole game. Otherwise the
            // dialog chooses the machine, and this method does not change the button state.
            if (favorites.containsGame(game.getId()))
            {
                // remove game
                favorites.removeGame(realm, game.getId());

                viewHolder.button.setActivated(false);
            }
            else
            {
                // show dialog
                SelectMachineForFavoritesFragment selectMachineForFavoritesFragment = SelectMachineForFavoritesFragment
                    .newInstance(game.getId(), game.getTitle(), game.customDimens(), game.getMachines());
                selectMachineForFavoritesFragment
                    .show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    private static void onFavoriteClick(Game game, FragmentActivity activity, AdViewHolder viewHolder, View favorite)
    {
        // A null machine list makes the click do nothing. This also keeps toggleFavorite from
        // calling size() on null.
        if (game.getMachines() != null)
        {
            PremiumUtils.runInRealm(activity, realm -> toggleFavorite(game, activity, viewHolder, realm));
        }
    }

    @Override
    public void bindGame(FragmentActivity activity, VH viewHolder, Game item, int position, int internalPosition)
    {
        super.bindGame(activity, viewHolder, item, position, internalPosition);

        viewHolder.button.setImageResource(R.drawable.ic_jv_list_star);
        viewHolder.button.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.star_selector));
        viewHolder.button.setVisibility(favoritesEnabled && !IterUtil.isEmpty(item.getMachines()) ? View.VISIBLE : View.GONE);

        viewHolder.button.setActivated(Favorites.getInstance().isFavorite(item));
        // The listener is set again on every bind, so a recycled holder acts on its current item.
        viewHolder.button.setOnClickListener(favorite -> onFavoriteClick(item, activity, viewHolder, favorite));
    }

    @Override
    public int getLayoutRes(int viewType)
    {
        return R.layout.cell_game_default;
    }

    @Override
    protected boolean showsMachines()
    {
        return true;
    }
}

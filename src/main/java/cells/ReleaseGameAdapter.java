/*
 * Game rows for release lists. The action button adds the release to the device calendar and logs
 * an Add_Calendar analytics event tagged with the game title. bindGame parses the release date in
 * the long French format and offers the button only for dates from today on.
 */
package cells;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import app.cells.AdViewHolder;
import app.support.FrenchDateUtils;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import org.threeten.bp.LocalDate;

public class ReleaseGameAdapter<VH extends AdViewHolder> extends BaseGameAdapter<Game, VH>
{
    public ReleaseGameAdapter(LayoutInflater inflater)
    {
        super(inflater);
    }

    private static void addToCalendar(FragmentActivity activity, Game game, LocalDate dateTime, View clickedView)
    {
        FrenchDateUtils.addCalendarEvent(activity, game.getTitle(), new FrenchDateUtils.ParsedDate(dateTime));
        TagManager
            .ga()
            .event(Category.CRM, "Add_Calendar")
            .label(game.getTitle())
            .tag();
    }

    @Override
    public void bindGame(FragmentActivity activity, VH viewHolder, Game item, int position, int internalPosition)
    {
        super.bindGame(activity, viewHolder, item, position, internalPosition);

        // A date that does not parse gives null and hides the button. A release dated today stays
        // visible, since isBefore(today) is false.
        LocalDate dateTime = FrenchDateUtils.parseDate(item.getReleaseDate(), FrenchDateUtils.LONG_DATE_FORMAT);

        // no calendar button for unknown or past release dates
        viewHolder.button.setVisibility(dateTime == null || dateTime.isBefore(LocalDate.now()) ? View.GONE : View.VISIBLE);
        viewHolder.button.setImageTintList(AppCompatResources.getColorStateList(activity, R.color.icon_button_selector));
        if (dateTime != null)
        {
            // The listener captures the date parsed at bind time, so the calendar event uses that
            // date.
            viewHolder.button.setOnClickListener(v -> addToCalendar(activity, item, dateTime, v));
        }
    }

    @Override
    public int getLayoutRes(int viewType)
    {
        return R.layout.cell_game_release;
    }

    @Override
    protected boolean showsMachines()
    {
        return true;
    }
}

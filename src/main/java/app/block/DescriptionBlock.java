/*
 * Shows a game's description in block_desc and opens a details modal when the block is tapped; the
 * block is revealed only when a description exists.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.fragment.modal.GameDetailsModalFragment;

public class DescriptionBlock extends BaseBlock<Game> {

    @Override
    protected void bindItem() {
        if (item.getDescription() != null) {
            ((TextView) rootView.findViewById(R.id.description)).setText(item.getDescription());
            // The whole root view is the click target, and the listener reads item and
            // machineFilter only when tapped, so the modal gets whatever they hold at that moment.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameDetailsModalFragment.show(activity, item, machineFilter);
                }
            });
            applyVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        return inflater.inflate(R.layout.block_desc, container, false);
    }
}

/*
 * Shows the text content of a GameDetails in one TextView inflated from block_details;
 * createContentView keeps that view so bindItem can fill it and reveal the block.
 */
package app.block;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.games.GameDetails;

public class ContentBlock extends BaseBlock<GameDetails> {

    private TextView contentText;

    @Override
    protected void bindItem() {
        // Null or empty content leaves the block's visibility as it was, so nothing is revealed
        // for it.
        if (!TextUtils.isEmpty(item.getContent())) {
            contentText.setText(item.getContent());
            applyVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        View view = inflater.inflate(R.layout.block_details, container, false);
        contentText = (TextView) view.findViewById(R.id.text);
        return view;
    }
}

/*
 * Shows an article cover's mark as text in the block_mark20 layout and makes the block visible
 * only when the cover has a mark; modes 2 and up count as large.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.articles.ArticleCover;

public class ArticleMarkBlock extends BaseBlock<ArticleCover> {

    private void showMark() {
        // Without a mark nothing is set and applyVisibility is never called for this bind.
        if (item.getMark() == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.mark_value)).setText(item.getMark().toString() + "");

        applyVisibility(View.VISIBLE);
    }

    @Override
    protected void bindItem() {
        showMark();
    }

    @Override
    public boolean isLargeMode(int mode) {
        return mode >= 2;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int position) {
        return inflater.inflate(R.layout.block_mark20, container, false);
    }
}

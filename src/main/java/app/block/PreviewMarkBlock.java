/*
 * Shows a preview's mark as an icon plus a coloured title in the block_mark5 layout, and makes the
 * block visible only when a mark is present; modes 2 and up count as large.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.articles.Preview;

public class PreviewMarkBlock extends BaseBlock<Preview> {

    /**
     * The one mark value picks the icon, the text and the text colour, each through Article's
     * static lookups.
     */
    private void showMark(int value) {
        ((ImageView) rootView.findViewById(R.id.mark)).setImageResource(Article.getDrawableResMark(value));

        TextView textView = (TextView) rootView.findViewById(R.id.mark_title);
        textView.setText(Article.getTextResMark(value));
        textView.setTextColor(ContextCompat.getColor(activity, Article.getColorResMark(value)));
    }

    @Override
    protected void bindItem() {
        // Without a mark nothing is shown and applyVisibility is not called.
        if (item.getMark() != null) {
            showMark(item.getMark());
            applyVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isLargeMode(int mode) {
        return mode >= 2;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int position) {
        return inflater.inflate(R.layout.block_mark5, container, false);
    }
}

/*
 * Draws a star rating from the item's mark onto the ImageView children of the star container, and
 * shows the block only when a mark exists.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.articles.ArticleCover;

public class TechNotationBlock extends BaseBlock<ArticleCover> {

    /**
     * index is 1-based. For a mark of 3.5, stars 1 to 3 get the full icon and star 4 gets the half
     * icon (3.5 + 0.5 = 4). Star 5 keeps its layout drawable. A mark of 3.3 gives no half star,
     * since 3.8 is not 4.
     */
    private void fillStar(ImageView star, int index, float mark) {
        if (mark >= index) {
            star.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_star_test_notation));
        } else {
            if (mark + 0.5 == index) {
                star.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_star_notation_half));
            }
        }
    }

    private void bindStars() {
        if (item.getMark() == null) {
            // With no mark, the block stays hidden.
            return;
        }

        float mark = item.getMark();
        ViewGroup stars = rootView.findViewById(R.id.star_block);

        for (int i = 0; i < stars.getChildCount(); i++) {
            if (stars.getChildAt(i) instanceof ImageView) {
                // The index counts every child, so a non-ImageView child still uses up a star
                // position.
                fillStar((ImageView) stars.getChildAt(i), i + 1, mark);
            }
        }

        applyVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem() {
        bindStars();
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, int pos) {
        return inflater.inflate(R.layout.tech_notation_block, parent, false);
    }

    @Override
    public boolean isLargeMode(int column) {
        return column >= 2;
    }
}

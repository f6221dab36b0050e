/*
 * Base class for blocks that show one mark for an ArticleCover. Subclasses supply the mark values,
 * its color, the title and the view shown when there is no mark. bindItem hides the block for
 * LogBook items and otherwise binds the title and the mark. showProgressBar and bindMark switch
 * between a spinner, the mark and the no-mark view.
 */
package app.block;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.articles.ArticleCover;
import com.quabezo.models.api.articles.LogBook;

public abstract class MarkBlock extends BaseBlock<ArticleCover> {

    public abstract int getMarkInt();
    public abstract float getMarkFloat();
    @ColorRes public abstract int getMarkColorRes();
    @StringRes public abstract int getTitleRes();
    /**
     * The value is used as a view id looked up in rootView, not as a string resource.
     */
    public abstract int getNoMarkTextRes();

    @Override
    protected void bindItem() {
        if (item instanceof LogBook) {
            applyVisibility(View.GONE);
        } else {
            bindTitle();
            bindMark();
            applyVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar() {
        rootView.findViewById(R.id.progress_bar_users_mark).setVisibility(View.GONE);
    }

    protected void showProgressBar() {
        rootView.findViewById(R.id.users_mark).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_bar_users_mark).setVisibility(View.VISIBLE);
    }

    protected void bindMark() {
        // Hiding the spinner first undoes an earlier showProgressBar call.
        hideProgressBar();
        int mark = getMarkInt();
        float floatMark = getMarkFloat();
        // Only the int mark decides whether a mark exists; the float only chooses the text. Mark 7
        // with float 7.5 shows "7.5", mark 7 with float -1 shows "7", and mark -1 shows the
        // no-mark view.
        if (mark >= 0) {
            rootView.findViewById(R.id.users_mark).setVisibility(View.VISIBLE);
            rootView.findViewById(getNoMarkTextRes()).setVisibility(View.GONE);

            TextView markTextView = rootView.findViewById(R.id.mark_value);
            markTextView.setText(floatMark >= 0 ? String.valueOf(floatMark) : String.valueOf(mark));
            markTextView.setTextColor(ContextCompat.getColor(activity, getMarkColorRes()));
        } else {
            rootView.findViewById(R.id.users_mark).setVisibility(View.GONE);
            rootView.findViewById(getNoMarkTextRes()).setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("PrivateResource")
    protected void bindTitle() {
        ((TextView) rootView.findViewById(R.id.title)).setText(getTitleRes());
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        return inflater.inflate(R.layout.block_users_mark, container, false);
    }
}

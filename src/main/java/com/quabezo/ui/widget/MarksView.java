/*
 * Shows one review score block, of three kinds picked by the type attribute, inside an inflated
 * layout of mark, separator, maximum, empty message, title and progress bar. showLoading shows the
 * bar and hides the score; showReviews hides the bar and shows either a score or an empty message
 * with an icon. Each kind reads a different part of Reviews and sets its own title, colour and
 * clickability. type is fixed at construction and only read afterwards.
 */
package com.quabezo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.review.Reviews;

import java.util.Locale;

import app.styles.ResourceIds;

public class MarksView extends LinearLayout {

    private int type;
    private TextView markView;
    private View separator;
    private TextView maxView;
    private TextView titleView;
    private TextView emptyView;
    private ProgressBar progressBar;

    public MarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public MarksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    @SuppressLint("PrivateResource")
    private void readAttributes(final AttributeSet attrs, final int defStyleAttr) {
        // attrs may be null here; obtainStyledAttributes then takes values from defStyleAttr and
        // the theme.
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.marksView, defStyleAttr, 0);
        type = a.getInt(0, 0);
        a.recycle();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.note_avis_cell_background);
        // Clips the inflated children to the outline of the background set just above.
        setClipToOutline(true);
        // attachToRoot true places the layout inside this view, so the lookups below search this
        // view's own children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.avis_view, this, true);
        markView = root.findViewById(R.id.mark_value);
        separator = root.findViewById(R.id.separator);
        maxView = root.findViewById(R.id.mark_max_value);
        emptyView = root.findViewById(R.id.empty_text);
        titleView = root.findViewById(R.id.text);
        progressBar = root.findViewById(R.id.progress_bar_marks);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Visibility is set afresh in each branch, since the same views serve the loading, score and
     * empty states across calls. A null reviews leads to the empty branch of the chosen kind.
     */
    public void showReviews(Reviews reviews) {
        hideProgress();

        switch (type) {
            case 0:
                // Kind 0 shows a score when either a test or a preview exists; the test wins when
                // both do.
                if (reviews != null && (reviews.getTest() != null || reviews.getPreview() != null)) {
                    markView.setVisibility(VISIBLE);
                    separator.setVisibility(VISIBLE);
                    maxView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    if (reviews.getTest() != null) {
                        // Decimal user review when flagged, else the integer mark; either way in
                        // red.
                        if (reviews.getTest().hasDecimalUserReview()) {
                            markView.setText(Float.toString(reviews.getTest().getUserReviewDecimal()));
                        } else {
                            markView.setText(Integer.toString(reviews.getTest().getMark()));
                        }
                        markView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        // A preview has no numeric score: the mark picks a text and a colour
                        // through Article, and separator and maximum are hidden. The text
                        // appearance is reset before the colour is set, so the style does not
                        // override the colour.
                        int markRes = reviews.getPreview().getMark();
                        TextViewCompat.setTextAppearance(markView, R.style.TextAppearance_AppCompat_Medium);
                        markView.setText(Article.getTextResMark(markRes));
                        markView.setTextColor(ContextCompat.getColor(getContext(), Article.getColorResMark(markRes)));
                        separator.setVisibility(GONE);
                        maxView.setVisibility(GONE);
                    }
                    // Kinds 0 and 1 are clickable only while a score is shown.
                    setClickable(true);
                } else {
                    markView.setVisibility(GONE);
                    separator.setVisibility(GONE);
                    maxView.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    emptyView.setText(R.string.block_avis_no_comment_jvc);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picto_no_comment, 0, 0);
                    setClickable(false);
                }
                titleView.setText(R.string.block_avis_title_jvc);
                break;

            case 1:
                if (reviews != null && reviews.getUsers() != null) {
                    markView.setVisibility(VISIBLE);
                    separator.setVisibility(VISIBLE);
                    maxView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    // Any negative decimal falls back to the integer mark. %.1f rounds to one
                    // digit with a French comma, so 7.46 shows as "7,5".
                    if (reviews.getUsers().getUserReviewDecimal() >= 0) {
                        markView.setText(String.format(Locale.FRENCH, "%.1f", reviews.getUsers().getUserReviewDecimal()));
                    } else {
                        markView.setText(String.format(Locale.FRENCH, "%d", reviews.getUsers().getMark()));
                    }
                    markView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                    setClickable(true);
                } else {
                    markView.setVisibility(GONE);
                    separator.setVisibility(GONE);
                    maxView.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    emptyView.setText(R.string.block_avis_no_comment_users);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picto_no_comment, 0, 0);
                    setClickable(false);
                }
                titleView.setText(R.string.block_avis_title_users);
                break;

            case 2:
                if (reviews != null && reviews.getUser() != null) {
                    markView.setVisibility(VISIBLE);
                    separator.setVisibility(VISIBLE);
                    maxView.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);

                    markView.setText(Integer.toString(reviews.getUser().getMark()));
                    markView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                } else {
                    markView.setVisibility(GONE);
                    separator.setVisibility(GONE);
                    maxView.setVisibility(GONE);
                    emptyView.setVisibility(VISIBLE);
                    emptyView.setText(R.string.block_avis_no_comment_user);
                    // No other call resets this yellow text colour on the empty view.
                    emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.picto_no_user_comment, 0, 0);
                }
                // Kind 2 stays clickable with or without a score.
                setClickable(true);
                titleView.setText(R.string.block_avis_title_user);
                break;
        }
    }

    /**
     * Hides every score view and blocks clicks, leaving the progress bar and this kind's title.
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        markView.setVisibility(GONE);
        separator.setVisibility(GONE);
        maxView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        setClickable(false);

        int textRes = 0;
        switch (type) {
            case 0:
                textRes = R.string.block_avis_title_jvc;
                break;
            case 1:
                textRes = R.string.block_avis_title_users;
                break;
            case 2:
                textRes = R.string.block_avis_title_user;
                break;
        }
        titleView.setText(textRes);
    }

    public int getType() {
        return type;
    }
}

package app.styles;

import com.quabezo.R;

/**
 * Attribute sets of the app's own views, in the index order their constructors read them (the
 * attributes are declared in that order, so their ids ascend as obtainStyledAttributes needs).
 */
public final class ResourceIds {
    /** 0: marks type. */
    public static final int[] marksView = {R.attr.marksView_a_type};
    /** 0: bar colour, 1: title. */
    public static final int[] reviewSummaryProgress = {R.attr.reviewSummaryProgress_a_color, R.attr.reviewSummaryProgress_b_title};
    /** 0: hint, 1-4: label padding bottom, left, right, top, 5: label style, 6: label text appearance. */
    public static final int[] FloatLabelLayout = {R.attr.floatLabelLayout_a_hint, R.attr.floatLabelLayout_b_paddingBottom,
            R.attr.floatLabelLayout_c_paddingLeft, R.attr.floatLabelLayout_d_paddingRight, R.attr.floatLabelLayout_e_paddingTop,
            R.attr.floatLabelLayout_f_labelStyle, R.attr.floatLabelLayout_g_textAppearance};
    /** 0: parallax factor. */
    public static final int[] parallaxScrollView = {R.attr.parallaxScrollView_a_factor};
    /** 0: popup, 1: row spacing, 2: item layout, 3: item spacing, 4: max lines, 5: "more" layout, 6: single line, 7: min width. */
    public static final int[] machineContainer = {R.attr.machineContainer_a_hasPopup, R.attr.machineContainer_b_rowSpacing,
            R.attr.machineContainer_c_itemLayout, R.attr.machineContainer_d_itemSpacing, R.attr.machineContainer_e_maxLines,
            R.attr.machineContainer_f_moreLayout, R.attr.machineContainer_g_singleLine, R.attr.machineContainer_h_minWidth};

    /** 0: empty star, 1: full star, 2: half star, 3: star count. */
    public static final int[] StarRating = {R.attr.starRating_a_emptyDrawable, R.attr.starRating_b_fullDrawable,
            R.attr.starRating_c_halfDrawable, R.attr.starRating_d_starCount};

    private ResourceIds() {
    }
}

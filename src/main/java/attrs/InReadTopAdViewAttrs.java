package attrs;

import com.quabezo.R;

/**
 * The XML attributes of the in-read top ad view: the styleable and the index of each attribute.
 */
public final class InReadTopAdViewAttrs {

    public static final int[] styleable = R.styleable.InReadTopAdView;
    public static final int pid = R.styleable.InReadTopAdView_melsadex_pid;
    public static final int autoLoad = R.styleable.InReadTopAdView_melsadex_autoLoad;
    public static final int topViewId = R.styleable.InReadTopAdView_melsadex_topViewId;
    public static final int dimension = R.styleable.InReadTopAdView_melsadex_dimension;
    public static final int layout = R.styleable.InReadTopAdView_melsadex_layout;

    private InReadTopAdViewAttrs() {
    }
}

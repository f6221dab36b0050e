/*
 * Gives an inRead ad view that is declared in XML. The constructor reads the styled attributes,
 * onFinishInflate inflates the SDK layout, and onAttachedToWindow finds topView and then creates
 * the ad and, if autoLoad is set, loads it. topView is then the measure view for every
 * updateLayout call, and detaching resets the ad. Reading attributes also sets
 * AdConfig.standardMode to false for the whole process and keeps the hidden state VISIBLE. After
 * ad data is bound, both animation durations are raised to at least 500 ms.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import app.util.ResourceUtils;
import logging.Logger;
import adapter.AdapterConfig;
import adapter.AdapterPlayer;
import tv.melsadex.sdk.publisher.MelsadexAdView;
import config.AdConfig;
import adcontent.AdContentData;
import attrs.InReadTopAdViewAttrs;

/**
 * Base class for inRead views using a fixed MelsadexAd
 */
public abstract class BaseInReadTopAdView extends AnimatedAdContentView {

    private final static String TAG = BaseInReadTopAdView.class.getSimpleName();
    private boolean autoLoad;
    /**
     * Created by the first bindRenderer call. Later calls rebind this same instance to the new
     * config.
     */
    protected AdapterPlayer presenter;
    /**
     * Pixel size from the dimension attribute, or 0 when the attribute is missing.
     */
    protected int dimensionSize;
    /**
     * The melsadexAd used for this view
     */
    protected @Nullable MelsadexAdView melsadexAd;
    /**
     * The topView of the currently running ad.
     * Either the parent view or the one found with topViewId
     */
    protected View topView;
    /**
     * The pid to use for the melsadexAd used for this view.
     */
    private @Nullable String pid;
    /**
     * The view ID to use as the top view (default is parent)
     */
    private int topViewId;
    /**
     * The ad layout to use instead of the default one, 0 for the default.
     */
    protected int layoutResId;

    /**
     * This is the only constructor, so subclasses must call it. The attributes are read after the
     * superclass is built.
     */
    public BaseInReadTopAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyleAttributes(attrs, defStyleAttr);
    }

    private void readStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        // The TypedArray is recycled once its values are read, as Android requires.
        TypedArray a = getContext().obtainStyledAttributes(attrs, InReadTopAdViewAttrs.styleable, defStyleAttr, 0);

        pid = a.getString(InReadTopAdViewAttrs.pid);
        autoLoad = a.getBoolean(InReadTopAdViewAttrs.autoLoad, true);
        // -1 means no topViewId was given, and onAttachedToWindow then uses the direct parent.
        topViewId = a.getResourceId(InReadTopAdViewAttrs.topViewId, -1);
        dimensionSize = a.getDimensionPixelSize(InReadTopAdViewAttrs.dimension, 0);
        layoutResId = a.getResourceId(InReadTopAdViewAttrs.layout, 0);
        a.recycle();

        // This view is always handled by the SDK
        AdConfig.standardMode = false;

        // The hidden state keeps the view visible
        hiddenVisibility = View.VISIBLE;

        // InRead specific
        scale = 1.8d;
    }

    @Override
    public void inflateLayout() {
        // Initially hide that view until ad is available
        setVisibility(View.GONE);

        setKeepScreenOn(true);

        final ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate
                (ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_ad_view"), this);

        if (rootView != null) {
            mediaContainer = (FrameLayout) rootView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
            setControlViews(rootView);

            requestLayout();

            inflated = true;
        }
    }

    @Override
    public void unbindRenderer() {
        if (presenter != null) {
            presenter.unbind();
        }
    }

    @Override
    public void bindRenderer(ViewGroup viewGroup, AdapterConfig adapterConfig) {
        if (presenter != null) {
            presenter.bind(adapterConfig);
        } else {
            presenter = new AdapterPlayer(viewGroup, adapterConfig);
        }
    }

    public @Nullable
    String getPid() {
        return pid;
    }

    public @Nullable
    MelsadexAdView getMelsadexAd() {
        return melsadexAd;
    }

    protected abstract MelsadexAdView createMelsadexAd(Context context, String pid, BaseInReadTopAdView adDisplayContainerView);

    @Override
    public void bindAdData(AdContentData adData) {
        super.bindAdData(adData);
        // The floor applies after the superclass has used the ad's values. For example, 0.2 s
        // gives 200 ms, which becomes 500. The 1 ms default also becomes 500 once this runs.
        if (expandDuration < 500) {
            expandDuration = 500;
        }

        if (collapseDuration < 500) {
            collapseDuration = 500;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() == null) {
            Logger.logError(TAG, "No parent View, aborting MelsadexVideo construction");
        } else {
            if (topViewId != -1) {
                // Walk up the parents until the one with topViewId
                ViewParent parent = getParent();

                // The walk stops at the first parent that is not a View, such as the root of the
                // window, and that case ends in the warning below.
                while (parent != null && parent instanceof View && ((View) parent).getId() != topViewId) {
                    parent = parent.getParent();
                }

                if (parent != null && parent instanceof View) {
                    topView = (View) parent;
                } else {
                    Logger.warning(TAG, "Unable to find topView");
                }
            }

            // topView is kept across detaching, so a later attach keeps the first view found.
            if (topView == null) {
                topView = (View) getParent();
            }

            // An ad is made only when pid is non-empty. createMelsadexAd may return null, hence
            // the check before load.
            if (!TextUtils.isEmpty(pid)) {
                Logger.info(TAG, "Instantiate MelsadexVideo");
                melsadexAd = createMelsadexAd(getContext(), pid, this);
                if (autoLoad) {
                    Logger.info(TAG, "Autoloading MelsadexVideo");
                    if (melsadexAd != null) {
                        melsadexAd.load();
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ad is reset but the reference is kept. The next attach replaces it with a newly
        // created ad.
        super.onDetachedFromWindow();
        if (melsadexAd != null) {
            melsadexAd.reset();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Android calls this only after inflating the view from XML. A view built in code never
        // reaches inflateLayout through this path.
        super.onFinishInflate();

        inflateLayout();
    }

    // ------------------------------ SUPER OVERRIDE ---------------------------------- //
    @Override
    public void onRestoreInstanceState(Parcelable ss) {
        super.onRestoreInstanceState(ss);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The listener is told before the superclass saves the state.
        if (layoutListener != null) {
            layoutListener.onSaveState();
        }

        return super.onSaveInstanceState();
    }

    /**
     * Read only in onAttachedToWindow, so a change takes effect at the next attach.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Like autoLoad, the new pid is used only at the next attach.
     */
    public void setPid(@Nullable String pid) {
        this.pid = pid;
    }

    public void setMelsadexAd(@Nullable MelsadexAdView melsadexAd) {
        this.melsadexAd = melsadexAd;
    }

    @Override
    public void updateLayout(@Nullable View measureView) {
        // The argument is ignored, and layout is measured against topView, which is null before
        // the first attach.
        super.updateLayout(topView);
    }
}

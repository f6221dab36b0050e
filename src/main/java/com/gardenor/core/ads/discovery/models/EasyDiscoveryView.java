/*
 * Shows one bitmap scaled to the view's width between a top and a bottom margin, and draws only as
 * much of it as a caller reveals through setBitmapHeight. The config passed to setConfig picks
 * where the bitmap comes from: a smart ad query whose image Glide downloads, a bitmap given
 * directly, or a drawable resource decoded on a worker thread and handed back on the main looper.
 * setBitmap resizes the layout params at once if the view has a width, or waits for onSizeChanged.
 * A click goes to the current discovery. The first nonzero reveal starts drawing callbacks, and a
 * full reveal can mark the view as opened.
 */
package com.gardenor.core.ads.discovery.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardenor.core.ads.discovery.R;
import com.gardenor.core.ads.smart.interfaces.EasyOnSmartNativeResult;
import com.gardenor.core.ads.smart.managers.EasySmartQueriesManager;
import com.gardenor.util.activity.ActivityUtil;
import com.gardenor.util.context.ContextUtil;

public class EasyDiscoveryView extends View implements View.OnClickListener {
    private static final String LOG_TAG = EasyDiscoveryView.class.getSimpleName();

    //==============================================================================================
    // PRIVATE FIELDS
    //==============================================================================================
    private EasyDiscoveryConfig mConfig;
	private IEasyDiscovery mDiscovery;
	private Bitmap mBitmap;
    private boolean mHasBeenOpened;
	/**
	 * Pixel margins taken from the config; getFinalHeight adds both to the bitmap height, and
	 * onDraw starts the bitmap below mTopMargin.
	 */
	private int mTopMargin = 0;
	private int mBottomMargin = 0;
	/**
	 * When true, detaching from the window recycles the bitmap through destroy.
	 */
	private boolean mAutoRecycle = true;
	/**
	 * Makes onStartDrawing fire only once, on the first nonzero height passed to setBitmapHeight.
	 */
	private boolean mHasAlreadyBeenDrawnOnce;
	/**
	 * Read from the keep_state attribute or set by setKeepState; onDiscoveryOpened records an
	 * opening only when this is true.
	 */
	private boolean mKeepState = false;

	//Used if the bitmap is set before the view's width
	boolean mCallBitmapChangedWhenHasSize = false;
	/**
	 * Height revealed so far, top margin included, as last given to setBitmapHeight; onDraw
	 * subtracts mTopMargin from it.
	 */
	private int mDisplayedBitmapHeight = 0;

	/**
	 * Reused by every onDraw call, so no rectangles are allocated while drawing.
	 */
	private Rect src = new Rect();
	private Rect dest = new Rect();

	//==============================================================================================
	// CONSTRUCTORS
	//==============================================================================================
	public EasyDiscoveryView(Context context) {
        this(context, null, 0);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    //==============================================================================================
    // INITIALIZATION
    //==============================================================================================
	public void init(@Nullable AttributeSet attrs) {
        setOnClickListener(this);
		if (attrs != null) {
			// The TypedArray is recycled in finally, so it is released even if reading the
			// attribute throws.
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EasyDiscoveryView, 0, 0);
			try {
				mKeepState = a.getBoolean(R.styleable.EasyDiscoveryView_keep_state, false);
			} finally {
				a.recycle();
			}
		}
    }

    //==============================================================================================
    // PUBLIC API
    //==============================================================================================
    public void configure() {
        // With no config nothing changes, and the margins and bitmap from any earlier config stay
        // as they are.
        if (mConfig == null) {
            return;
        }

		// A margin is overwritten only when the new config defines it; otherwise the value from an
		// earlier config is kept.
		if (mConfig.hasTopMargin()) {
			mTopMargin = mConfig.getTopMarginPixelSize(getResources());
		}

		if (mConfig.hasBottomMargin()) {
			mBottomMargin = mConfig.getBottomMarginPixelSize(getResources());
		}

        if (mConfig instanceof EasyDiscoverySmartAdConfig) {
            launchQuery();
        } else if (mConfig instanceof EasyDiscoveryBitmapConfig) {
            setBitmap(((EasyDiscoveryBitmapConfig) mConfig).getBitmap());
        } else if (mConfig instanceof EasyDiscoveryDrawableResConfig) {
			final EasyDiscoveryDrawableResConfig resConfig = (EasyDiscoveryDrawableResConfig) mConfig;
			// Decoding runs off the main thread, and the result is posted back because setBitmap
			// changes layout params and invalidates the view.
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resConfig.getBitmapResId());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Identity check: if setConfig replaced the config while the decode
							// ran, the stale bitmap is dropped.
							if (mConfig == resConfig) {
								setBitmap(bitmap);
							}
						}
					});
				}
			}.start();
        }
    }

	public void destroy() {
		if (mBitmap != null) {
			// Recycling frees the pixel memory. With mBitmap null, measure, draw and both height
			// getters treat the view as empty.
			mBitmap.recycle();
		}

		mBitmap = null;
	}

	public int getFinalBitmapHeight() {
		if (mBitmap == null) {
			return 0;
		} else {
			// Scales the height by the view-to-bitmap width ratio, for example 1080 / 540 = 2.0
			// times 300 gives 600. It returns 0 while the view has no width.
			return (int) (((float) getWidth() / mBitmap.getWidth()) * mBitmap.getHeight());
		}
	}

	public int getFinalHeight() {
		if (mBitmap == null) {
			return 0;
		} else {
			// Full height of the view, for example 600 bitmap pixels plus margins of 20 and 10
			// gives 630.
			return getFinalBitmapHeight() + mBottomMargin + mTopMargin;
		}
	}

    public boolean hasBeenOpened() {
        return mHasBeenOpened;
    }

	public boolean isClippedToOpenState() {
		return mKeepState;
	}

    public void launchQuery() {
        // Only smart ad configs run a query, and a config without smart args is skipped.
        if (mConfig == null || !(mConfig instanceof EasyDiscoverySmartAdConfig)) {
            return;
        }

        EasyDiscoverySmartAdConfig conf = (EasyDiscoverySmartAdConfig) mConfig;

        if (conf.getSmartArgs() == null) {
            return;
        }

        EasySmartQueriesManager.get().request(conf.getSmartArgs(), new EasyOnSmartNativeResult<EasySmartDiscovery>(EasySmartDiscovery.class) {
            @Override
            public void onSmartNativeError(@NonNull Exception exception) {
                Log.e(LOG_TAG, "Could not get the discovery ad.", exception);
            }

            @Override
            public void onSmartNativeSuccess(EasySmartDiscovery results) {
                mDiscovery = results;
                // The discovery is stored even when the context is not a usable activity, so
                // clicks still work, but the image is only downloaded for a usable activity.
                if (ActivityUtil.isExploitable(ContextUtil.toActivity(getContext()))) {
                    downloadDiscoveryImage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before any discovery is set does nothing.
        if(mDiscovery == null) {
            return;
        }
        mDiscovery.onClick(getContext());
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// EasyDiscoveryItemView turns this off and releases the bitmap itself through destroy.
		if (mAutoRecycle) {
			destroy();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			// Clamps the revealed height minus the top margin to between 0 and the scaled bitmap
			// height. With a final bitmap height of 600, a top margin of 20 and a reveal of 320,
			// this gives 300; a reveal of 10 gives 0.
			int floatingHeight = Math.max(0, Math.min(getFinalBitmapHeight(), mDisplayedBitmapHeight - mTopMargin));
			// Converts the visible height back to bitmap rows so the top part is drawn unscaled in
			// shape: 300 * 540 / 1080 = 150 rows of a 540-wide bitmap.
			src.set(0, 0, mBitmap.getWidth(), (int) (((float) floatingHeight * mBitmap.getWidth()) / getWidth()));
			dest.set(0, mTopMargin, getWidth(), floatingHeight + mTopMargin);
			canvas.drawBitmap(mBitmap, src, dest, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored, and the view is measured at its full final height even when
		// only part of it is revealed.
		if (mBitmap != null) {
			int height = getFinalHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Runs the layout update that setBitmap put off because the view had no width yet.
		if (mCallBitmapChangedWhenHasSize && w > 0) {
			bitmapChanged();
		}

		// The final height depends on the width, so a width change needs a new height and a
		// redraw.
		if (w != oldw) {
			if (mBitmap != null) {
				setMeasuredDimension(w, getFinalHeight());
				invalidate();
			}
		}
	}

	/**
	 * Subclasses must call super, or the once-only flag and the discovery's drawing notification
	 * are lost.
	 */
	@CallSuper
	protected void onStartDrawing() {
		mHasAlreadyBeenDrawnOnce = true;
        if(mDiscovery == null) {
            return;
        }
		mDiscovery.onStartDrawing();
	}

	public void setAutoRecycle(boolean autoRecycle) {
		mAutoRecycle = autoRecycle;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;

		if (getWidth() > 0) {
			bitmapChanged();
		} else {
			mCallBitmapChangedWhenHasSize = true;
		}
	}

    public void setBitmapHeight(float height) {
        // The float is truncated, so only changes in whole pixels trigger a redraw and the
        // callbacks.
        if (mDisplayedBitmapHeight != (int) height) {
            mDisplayedBitmapHeight = (int) height;
            invalidate();
            // Counts as opened only when the reveal equals the full height, both margins included.
            if (mDisplayedBitmapHeight == getFinalHeight()) {
                onDiscoveryOpened();
            }
			if (!mHasAlreadyBeenDrawnOnce && height != 0) {
				onStartDrawing();
			}
        }
    }

    public void setConfig(EasyDiscoveryConfig discoveryConfig) {
        // Setting the same instance again does not rerun configure. A different instance reruns
        // it, which can start a new query or decode.
        if (discoveryConfig == mConfig) {
            return;
        }
        mConfig = discoveryConfig;
        configure();
    }

    public void setDiscovery(EasySmartDiscovery discovery) {
        mDiscovery = discovery;
    }

    public void setKeepState(boolean keep) {
        mKeepState = keep;
    }

	//==============================================================================================
	// PRIVATE METHODS
	//==============================================================================================

	private void bitmapChanged() {
		// Needs layout params, so the view must already have been added to a parent. The height is
		// set to the full final height.
		getLayoutParams().height = getFinalHeight();
		invalidate();
	}

	private void downloadDiscoveryImage() {
        if(mDiscovery == null || mDiscovery.getImageURL() == null) {
            return;
        }
		// dontTransform keeps the bitmap as decoded, without Glide applying a transformation to
		// fit the target.
		Glide.with(getContext()).asBitmap().load(mDiscovery.getImageURL()).apply(new RequestOptions().dontTransform()).into(new DiscoveryImageTarget());
    }

	private void onDiscoveryOpened() {
		// An opening is recorded only with keep state on, and nothing in this class clears the
		// flag again.
		if (mKeepState) {
			mHasBeenOpened = true;
		}
	}

    //==============================================================================================
    // INNER CLASSES
    //==============================================================================================
    private class DiscoveryImageTarget extends CustomTarget<Bitmap> {
		/**
		 * Main-looper handler, used so the bitmap is applied on the UI thread.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());

		private void applyDownloadedBitmap(Bitmap resource) {
			// The view keeps a mutable copy, so clearing this target can hand Glide's bitmap back
			// while destroy can still recycle the copy.
			setBitmap(resource.copy(resource.getConfig(), true));
			Glide.with(getContext()).clear(this);
		}

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            Log.e(LOG_TAG, "Could not download the image.");
        }

		@Override
		public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
			// The bitmap is applied through the handler rather than directly within the callback.
			mHandler.post(() -> applyDownloadedBitmap(resource));
		}

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    }
}

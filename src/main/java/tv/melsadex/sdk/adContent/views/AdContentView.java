/*
 * Abstract base for an ad's on-screen layout: it holds the media container, an optional display
 * image layout and the overlay controls, and sizes them from an aspect ratio. Controls are looked
 * up with setControlViews and the ratio is set with setRatio. updateLayout then computes the
 * heights, setDimensions applies them, and bindAdData configures or hides each control from the
 * ad's value settings. Attach and detach events go to an optional layout listener, and on detach
 * it receives the same size bundle that onRestoreInstanceState reads back. release clears
 * listeners, drops the control references and removes the view from its parent, and released stays
 * true until init runs again.
 */
package tv.melsadex.sdk.adContent.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import adcontent.AdContentData;
import adcontent.DisplayAdContentData;
import adcontent.MediaAsset;
import display.DisplayImageLayout;
import config.AdConfig;
import layout.AdLayoutView;
import logging.Logger;
import tv.melsadex.sdk.adContent.views.componentView.BrandLogoView;
import tv.melsadex.sdk.adContent.views.componentView.CallToActionButtonView;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.adContent.views.componentView.CreditsView;
import tv.melsadex.sdk.adContent.views.componentView.EndScreenView;
import tv.melsadex.sdk.adContent.views.componentView.LabelView;
import tv.melsadex.sdk.adContent.views.componentView.SoundButtonView;
import tv.melsadex.sdk.adContent.views.componentView.MelsadexProgressBarView;
import tv.melsadex.sdk.adContent.views.componentView.TimerMelsadexView;
import deviceinfo.DeviceInfo;
import app.util.ResourceUtils;
import app.util.ViewUtils;

public abstract class AdContentView extends RelativeLayout implements AdLayoutView {

  /**
   * Set and cleared by the window attach callbacks; setLayoutListener reads it to send onAttached
   * at once to a listener that arrives after attachment.
   */
  protected boolean attachedToWindow;
  /**
   * Set by release and cleared by init, so work posted before a release can tell it came late.
   */
  protected boolean released;
  public float density;
  protected DisplayImageLayout displayImageLayout;

  /**
   * True only when setRatio(MediaAsset) ran in landscape and produced a ratio below 0.95, that is,
   * media taller than it is wide; each such call resets it to false first.
   */
  public boolean narrowRatio;
  /**
   * Divisor applied to the overlay's visible height in updateLayout; at 1.0 the visible height is
   * used unchanged.
   */
  protected double scale = 1.0;
  /**
   * Bitmap height divided by width, set by setBackgroundImage; updateLocation unboxes it whenever
   * the display image layout exists and overlayHeight is positive, so it must be set by then.
   */
  protected Float imageRatio;
  /**
   * Offset of this view below the caller's top, plus the label height when the label is visible;
   * computed in updateLocation.
   */
  int screenY;
  /**
   * Half of the amount by which the scaled image is taller than the overlay, clamped at zero.
   */
  int centerOffset;
  /**
   * Total height from updateLayout: the media height plus label and credits, capped by maxHeight
   * and reduced by any excess over playerHeight.
   */
  protected int optimalHeight;
  protected int mediaContainerOptimalHeight;
  /**
   * Height of the last overlay element given to updateLayout; while it is zero, setDimensions and
   * updateLocation leave the display image layout alone.
   */
  protected int overlayHeight;
  @Nullable protected Integer maxHeight;
  protected Integer playerHeight;
  /**
   * Width seen on the last onWidthChanged call, so layout is recomputed only when the width really
   * changes.
   */
  private int lastWidth;
  /**
   * Media aspect ratio, width divided by height; null until setRatio or a restored bundle sets it,
   * and updateLayout divides by it.
   */
  @Nullable protected Float ratio;
  protected View bottomGradient;
  protected View topGradient;

  /**
   * Frame holding the media; setDimensions sets its height and, when a ratio exists, its width to
   * ratio times mediaContainerOptimalHeight.
   */
  protected FrameLayout mediaContainer;

  @Nullable protected AdLayoutView.AdEventListener layoutListener;

  protected CloseButtonView closeButton;
  protected SoundButtonView soundButton;
  protected TimerMelsadexView timer;
  protected EndScreenView endScreen;
  protected CallToActionButtonView callToActionButton;
  protected CreditsView credits;
  protected LabelView label;
  protected MelsadexProgressBarView progressBar;
  protected ImageButton playButton;
  protected BrandLogoView brandLogo;

  /**
   * Reused buffer for getLocationOnScreen in updateLocation; index 1 holds the y coordinate.
   */
  int[] locationOnScreen = new int[2];

  /**
   * Each constructor runs init after the superclass constructor, so density and the released flag
   * are set before any other method runs.
   */
  public AdContentView(Context context) {
    super(context);
    init();
  }

  public AdContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public AdContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Always true in this class.
   */
  public boolean isReady() {
    return true;
  }

  /**
   * Lays the view out for the fullscreen activity.
   */
  public abstract void setFullScreenViewHierarchy();

  /**
   * Does nothing in this class.
   */
  public void setControlVisibility(int visibility) {}

  /**
   * Sets both gradients to the media width, ratio times media height, e.g. 1.5 × 400 = 600 px.
   * Nothing happens until the ratio and both gradients exist. Only layout params change, so the
   * new width shows at the next layout pass.
   */
  protected void updateGradientWidths() {
    if (ratio != null && topGradient != null && bottomGradient != null) {
      topGradient.getLayoutParams().width = (int) (ratio * (float) mediaContainerOptimalHeight);
      bottomGradient.getLayoutParams().width = (int) (ratio * (float) mediaContainerOptimalHeight);
    }
  }

  /**
   * Logs at debug level with the action as tag and the runtime class name before the status, so
   * messages from different subclasses can be told apart.
   */
  protected void logEvent(String action, String status) {
    Logger.debug(action, getClass().getName() + " " + status);
  }

  /**
   * Stores height over width, e.g. 600 / 1200 = 0.5, for updateLocation, then passes the bitmap to
   * the display image layout, which must already be set.
   */
  public void setBackgroundImage(Bitmap bitmap) {
    imageRatio = bitmap.getHeight() / (float) bitmap.getWidth();
    displayImageLayout.setBackground(bitmap);
  }

  /**
   * Clears every click listener before dropping the control references so the controls stop
   * calling back into this view. released is set so work that runs later can see that it came
   * after release.
   */
  public void release() {
    if (soundButton != null) {
      soundButton.setOnClickListener(null);
    }

    if (closeButton != null) {
      closeButton.setOnClickListener(null);
    }

    if (callToActionButton != null) {
      callToActionButton.setOnClickListener(null);
    }

    if (credits != null) {
      credits.setOnClickListener(null);
    }

    if (this.endScreen != null) {
      endScreen.setReplayClickListener(null);
      endScreen.setCallClickListener(null);
    }

    if (this.playButton != null) {
      this.playButton.setOnClickListener(null);
    }

    if (this.brandLogo != null) {
      this.brandLogo.setOnClickListener(null);
    }

    released = true;
    closeButton = null;
    soundButton = null;
    timer = null;
    endScreen = null;
    callToActionButton = null;
    credits = null;
    label = null;
    progressBar = null;
    playButton = null;
    brandLogo = null;

    layoutListener = null;

    if (displayImageLayout != null) {
      displayImageLayout.release();
    }
    displayImageLayout = null;

    // The listener is taken off a running animation before it is cleared, so no animation callback
    // reaches this view after release.
    if (getAnimation() != null) {
      getAnimation().setAnimationListener(null);
      clearAnimation();
    }

    // An UnsupportedOperationException from removeAllViews is swallowed so the rest of release
    // still runs.
    if (mediaContainer != null) {
      try {
        mediaContainer.removeAllViews();
      } catch (UnsupportedOperationException e) {
        // Ignore
      }
      mediaContainer = null;
    }

    // Detaching from the parent comes last, after children and listeners are gone; a parent that
    // throws UnsupportedOperationException is ignored.
    try {
      if (getParent() != null) {
        ((ViewGroup) getParent()).removeView(this);
      }
    } catch (UnsupportedOperationException e) {
      // Ignore
    }
  }

  public BrandLogoView getBrandLogo() {
    return brandLogo;
  }

  public CallToActionButtonView getCallToActionButton() {
    return callToActionButton;
  }

  public CloseButtonView getCloseButton() {
    return closeButton;
  }

  public CreditsView getCredits() {
    return credits;
  }

  public DisplayImageLayout getDisplayImageLayout() {
    return displayImageLayout;
  }

  public EndScreenView getEndScreen() {
    return endScreen;
  }

  /**
   * Adds the measured heights of the label and the credits when each exists and is not GONE; an
   * INVISIBLE one still counts because it keeps its space. Returns 0 when both are absent or gone.
   */
  protected int getHeaderFooterHeight() {
    int returnHeight = 0;

    if (label != null && label.getVisibility() != View.GONE) {
      returnHeight += ViewUtils.measureHeight(label);
    }

    if (credits != null && credits.getVisibility() != View.GONE) {
      returnHeight += ViewUtils.measureHeight(credits);
    }

    return returnHeight;
  }

  public LabelView getLabel() {
    return label;
  }

  @Nullable
  public AdLayoutView.AdEventListener getLayoutListener() {
    return layoutListener;
  }

  /**
   * Casts the current layout params, so this view must sit in a parent whose params are
   * MarginLayoutParams.
   */
  public ViewGroup.MarginLayoutParams getMarginLayoutParams() {
    return (ViewGroup.MarginLayoutParams) getLayoutParams();
  }

  public FrameLayout getMediaContainer() {
    return mediaContainer;
  }

  public int getMediaContainerOptimalHeight() {
    return mediaContainerOptimalHeight;
  }

  public int getOptimalHeight() {
    return optimalHeight;
  }

  /**
   * Returns the Configuration orientation constant, e.g. ORIENTATION_LANDSCAPE, from the context's
   * current configuration.
   */
  public int getOrientation() {
    return getContext().getResources().getConfiguration().orientation;
  }

  public ImageButton getPlaybutton() {
    return playButton;
  }

  public MelsadexProgressBarView getProgressBar() {
    return progressBar;
  }

  @Nullable
  public Float getRatio() {
    return ratio;
  }

  /**
   * Wraps the superclass state under instanceState, together with the current height, the media
   * height and the ratio when one is set. onRestoreInstanceState reads the same keys and treats a
   * missing ratio key as null.
   */
  protected Bundle getSaveInstanteStateBundle() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("instanceState", super.onSaveInstanceState());
    bundle.putInt("currentHeight", this.getHeight());
    bundle.putInt("videoContainerHeight", mediaContainerOptimalHeight);
    if (this.ratio != null) {
      bundle.putFloat("ratio", this.ratio);
    }
    return bundle;
  }

  /**
   * Debug string of the computed and actual sizes.
   */
  public String getSizeValues() {
    return AdContentView.class.getSimpleName()
        + " mOptimalHeight:"
        + optimalHeight
        + " mMediaContainerOptimalHeight:"
        + mediaContainerOptimalHeight
        + " getWidth:"
        + getWidth()
        + " getHeight : "
        + getHeight();
  }

  public SoundButtonView getSoundButton() {
    return soundButton;
  }

  public TimerMelsadexView getTimer() {
    return timer;
  }

  /**
   * For display ads only the label and close button are bound from settings, and every other
   * control and both gradients are hidden. Any other data, null included, first hides the end
   * screen and stops if it or its value settings are null; otherwise each control that exists is
   * bound from its own settings.
   */
  public void bindAdData(AdContentData adData) {
    if (adData instanceof DisplayAdContentData) {
      if (endScreen != null) {
        endScreen.setVisibility(GONE);
      }
      if (callToActionButton != null) {
        callToActionButton.setVisibility(GONE);
      }
      if (endScreen != null) {
        endScreen.setVisibility(GONE);
      }
      if (label != null) {
        label.bindLabel(adData.getValueSettings().getLabelSettings());
      }
      if (soundButton != null) {
        soundButton.setVisibility(GONE);
      }
      if (closeButton != null) {
        closeButton.bindCloseButton(adData.getValueSettings().getCloseButtonSettings());
      }
      if (credits != null) {
        credits.setVisibility(GONE);
      }
      if (progressBar != null) {
        progressBar.setVisibility(GONE);
      }
      if (timer != null) {
        timer.setVisibility(GONE);
      }
      if (bottomGradient != null) {
        bottomGradient.setVisibility(GONE);
      }
      if (topGradient != null) {
        topGradient.setVisibility(GONE);
      }
      if (brandLogo != null) {
        brandLogo.setVisibility(GONE);
      }
    } else {
      if (endScreen != null) {
        endScreen.setVisibility(GONE);
      }

      if (adData == null || adData.getValueSettings() == null) {
        return;
      }
      if (callToActionButton != null) {
        callToActionButton.bindCallToAction(adData.getValueSettings().getCallToActionSettings());
      }
      if (endScreen != null) {
        endScreen.bindEndScreen(adData.getValueSettings().getEndScreenSettings());
      }
      if (label != null) {
        label.bindLabel(adData.getValueSettings().getLabelSettings());
      }
      if (soundButton != null) {
        soundButton.bindSoundButton(adData.getValueSettings().getSoundButtonSettings());
      }
      if (closeButton != null) {
        closeButton.bindCloseButton(adData.getValueSettings().getCloseButtonSettings());
      }
      if (credits != null) {
        credits.bindCredits(adData.getValueSettings().getCreditsSettings());
      }
      if (progressBar != null) {
        progressBar.bindProgressBar(adData.getValueSettings().getProgressBarSettings());
      }
      if (timer != null) {
        timer.bindTimer(adData.getValueSettings().getTimerSettings());
      }
      // Gradients are hidden only when the current asset's API framework is exactly VPAID, and
      // shown for any other framework or a missing asset.
      if (bottomGradient != null
          && adData.getCurrentAsset() != null
          && adData.getCurrentAsset().apiFramework != null
          && adData.getCurrentAsset().apiFramework.equals("VPAID")) {
        bottomGradient.setVisibility(GONE);
      } else if (bottomGradient != null) {
        bottomGradient.setVisibility(VISIBLE);
      }
      if (topGradient != null
          && adData.getCurrentAsset() != null
          && adData.getCurrentAsset().apiFramework != null
          && adData.getCurrentAsset().apiFramework.equals("VPAID")) {
        topGradient.setVisibility(GONE);
      } else if (topGradient != null) {
        topGradient.setVisibility(VISIBLE);
      }
      if (brandLogo != null) {
        brandLogo.bindBrandLogo(adData.getValueSettings().getBrandLogoSettings());
      }
    }
  }

  /**
   * Does nothing without a close button. Showing calls show(false). Hiding sets GONE, so
   * restoreControls, which revives only INVISIBLE controls, will not bring it back.
   */
  public void toggleSkipButton(boolean show) {
    if (closeButton == null) return;

    if (show) {
      logEvent("AdContentView", "Show Skip button");
      closeButton.show(false);
    } else {
      logEvent("AdContentView", "Hide Skip button");
      closeButton.setVisibility(GONE);
    }
  }

  public boolean isEndScreenVisible() {
    return endScreen.getVisibility() == VISIBLE;
  }

  /**
   * Turns shown controls INVISIBLE but leaves GONE ones as they are, so restoreControls later
   * brings back exactly the ones that were showing. All five controls must be non-null here.
   */
  public void hideControls() {
    if (closeButton.getVisibility() != GONE) {
      closeButton.setVisibility(INVISIBLE);
    }

    if (soundButton.getVisibility() != GONE) {
      soundButton.setVisibility(INVISIBLE);
    }

    if (progressBar.getVisibility() != GONE) {
      progressBar.setVisibility(INVISIBLE);
    }

    if (callToActionButton.getVisibility() != GONE) {
      callToActionButton.setVisibility(INVISIBLE);
    }

    if (brandLogo.getVisibility() != GONE) {
      brandLogo.setVisibility(INVISIBLE);
    }
  }

  /**
   * Reads the display density, centres children horizontally and clears released, so a view set up
   * again after release no longer reports itself released.
   */
  public void init() {
    Resources resources = this.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();

    density = metrics.density;
    setGravity(Gravity.CENTER_HORIZONTAL);
    released = false;
  }

  public boolean isAttached() {
    return attachedToWindow;
  }

  /**
   * Recomputes only when the width differs from the last call and a ratio is known. For example, a
   * change from 1080 to 720 with ratio 1.5 runs updateLayout(null), while a second call at 720
   * returns at once. In the base class the null overlay keeps the previous overlayHeight.
   */
  public void onWidthChanged() {
    if (lastWidth == this.getWidth()) {
      return;
    }
    lastWidth = this.getWidth();
    if (ratio != null) {
      updateLayout(null);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    logEvent("AdContentView", "onAttachedToWindow");
    attachedToWindow = true;

    if (layoutListener != null) {
      layoutListener.onAttached(this);
    }
  }

  /**
   * Hands the listener the same size bundle that getSaveInstanteStateBundle builds.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    logEvent("AdContentView", "onDetachedFromWindow");
    attachedToWindow = false;

    if (layoutListener != null) {
      layoutListener.onDetached(getSaveInstanteStateBundle());
    }
  }

  /**
   * Accepts the bundle written by getSaveInstanteStateBundle or a plain state. A bundle has its
   * sizes applied and its superclass state unwrapped, so the superclass only ever receives the
   * form it saved.
   */
  @Override
  public void onRestoreInstanceState(Parcelable state) {
    logEvent("AdContentView", "onRestoreInstanceState");

    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      int currentHeight = bundle.getInt("currentHeight");
      int videoContainerHeight = bundle.getInt("videoContainerHeight");
      // The ratio has to be restored before setDimensions, which uses it to set the media
      // container width.
      ratio = bundle.containsKey("ratio") ? bundle.getFloat("ratio") : null;
      mediaContainerOptimalHeight = videoContainerHeight;
      this.setDimensions(currentHeight, videoContainerHeight);
      state = bundle.getParcelable("instanceState");
    }

    super.onRestoreInstanceState(state);
  }

  /**
   * The bundle path still calls super.onSaveInstanceState inside getSaveInstanteStateBundle, so
   * the superclass state is saved on both paths; the AdConfig flag only decides whether the sizes
   * are wrapped around it.
   */
  @SuppressLint("MissingSuperCall")
  @Override
  public Parcelable onSaveInstanceState() {
    logEvent("AdContentView", "onSaveInstanceState");

    if (AdConfig.saveStateInBundle) {
      return getSaveInstanteStateBundle();
    } else {
      return super.onSaveInstanceState();
    }
  }

  /**
   * Hides the skip button and releases the display image layout in both cases. Without a new
   * session the listener is dropped and the media container is emptied; with one, both are kept.
   * The controls are then reset and the end screen goes back to showDonut, so all of these
   * controls must be set.
   */
  public void reset(boolean createNewSession) {
    toggleSkipButton(false);

    if (displayImageLayout != null) {
      displayImageLayout.release();
    }
    displayImageLayout = null;

    if (!createNewSession) {
      layoutListener = null;
      if (mediaContainer != null) {
        mediaContainer.removeAllViews();
      }
    }

    closeButton.reset();
    soundButton.reset();
    callToActionButton.reset();
    endScreen.showDonut();
    progressBar.reset();
    brandLogo.reset(createNewSession);
  }

  /**
   * Set AdContentView found position on screen and set top offset of A AdContentView child with
   * displayImageLayout id.
   *
   * @param top The top position of AdContentView.
   */
  public void updateLocation(int top) {
    // On-screen y minus the given top gives this view's offset below that top, e.g. 900 − 300 =
    // 600.
    this.getLocationOnScreen(locationOnScreen);
    screenY = locationOnScreen[1] - top;

    if (label != null && label.getVisibility() == VISIBLE) {
      screenY += label.getHeight();
    }

    // Width 1080 and imageRatio 0.5 give an image 540 high; with an overlay of 400 the offset is
    // (540 − 400) / 2 = 70, and the layout's top becomes −(screenY + 70). An overlay taller than
    // the image gives a negative value, clamped to 0.
    if (displayImageLayout != null && overlayHeight > 0) {
      centerOffset = (int) ((this.getWidth() * imageRatio - overlayHeight) / 2);
      if (centerOffset < 0) {
        centerOffset = 0;
      }
      displayImageLayout.setTop(-(screenY + centerOffset));
    }
  }

  /**
   * Applies a total height and a media height; a value of zero or less leaves that part unchanged,
   * and the end screen is resized on every call that gets past the two early returns.
   */
  public void setDimensions(int thisHeight, int videoViewHeight) {
    // Skips all work when the total height, media height and media width each already match within
    // 3 px and a container and ratio exist. The height must be non-positive or the view already
    // laid out, e.g. a request for 603 against 600 is skipped if the media sizes also match.
    if ((thisHeight <= 0 || this.getHeight() != 0)
        && Math.abs(thisHeight - this.getHeight()) <= 3
        && mediaContainer != null
        && Math.abs(videoViewHeight - mediaContainer.getHeight()) <= 3
        && ratio != null
        && Math.abs(mediaContainer.getWidth() - (int) (mediaContainerOptimalHeight * ratio)) <= 3) {
      return;
    }

    // Only both values being zero aborts; when one is zero, the other is still applied.
    if (thisHeight == 0 && videoViewHeight == 0) {
      Logger.warning(
          "AdContentView", "setHeight will a 0 height value, you should not do this! Aborting method call.");
      return;
    }

    if (displayImageLayout != null && overlayHeight > 0) {
      displayImageLayout.getLayoutParams().height = overlayHeight;
    }

    if (thisHeight > 0) {
      this.getLayoutParams().height = thisHeight;
      this.setLayoutParams(this.getLayoutParams());
    }

    if (mediaContainer != null && videoViewHeight > 0) {
      mediaContainer.getLayoutParams().height = videoViewHeight;
      if (ratio != null) {
        // Width comes from the stored optimal media height, not from videoViewHeight, e.g. 400 ×
        // 1.5 = 600.
        mediaContainer.getLayoutParams().width = (int) (mediaContainerOptimalHeight * ratio);
      }
      mediaContainer.setLayoutParams(mediaContainer.getLayoutParams());
    }

    if (endScreen != null) {
      endScreen.resize(videoViewHeight, ratio);
    }

    if (playButton != null && videoViewHeight > 0) {
      playButton.getLayoutParams().height = videoViewHeight;
      playButton.setLayoutParams(playButton.getLayoutParams());
    }

    requestLayout();

    String log = "setHeight > thisHeight:" + thisHeight + " videoViewHeight:" + videoViewHeight + " getHeight:" + this.getHeight();

    if (mediaContainer != null) {
      log += " videoContainerHeight:" + mediaContainer.getHeight();
    }

    Logger.debug("AdContentView", log);
  }

  /**
   * Stores the listener. If this view is already attached and the caller says its web view is too,
   * onAttached is sent at once, because onAttachedToWindow has already run. In that case the
   * listener must not be null.
   */
  public void setLayoutListener(AdLayoutView.AdEventListener listener, boolean isWebViewAlreadyAttached) {
    layoutListener = listener;
    if (attachedToWindow && isWebViewAlreadyAttached) {
      listener.onAttached(this);
    }
  }

  /**
   * Initialize controls local fields and populate from default layout.
   *
   * @param controlView {@link ViewGroup}
   */
  public void setControlViews(ViewGroup controlView) {
    Logger.debug("AdContentView", "setControlViews");
    closeButton =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_close_button"));
    soundButton =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_sound_button"));
    progressBar =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_progressBar"));
    label =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_label"));
    endScreen =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_end_screen"));
    callToActionButton =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_call_to_action_button"));
    timer =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_timer"));
    credits =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_credits"));
    playButton =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_play_ad_button"));
    brandLogo =
        controlView.findViewById(
            ResourceUtils.getIdentifier(getContext(), "id", "melsadex_brand_logo_button"));

    topGradient = findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_top_gradient"));
    bottomGradient =
        findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_bottom_gradient"));
  }

  public void setDisplayImageLayout(DisplayImageLayout displayImageLayout) {
    this.displayImageLayout = displayImageLayout;
  }

  public void setMaxHeight(@Nullable Integer maxHeight) {
    this.maxHeight = maxHeight;
  }

  public void setPlayerHeight(Integer playerHeight) {
    this.playerHeight = playerHeight;
  }

  /**
   * A null asset or a zero aspect ratio falls back to 1.7777778f. Parallax assets ignore their own
   * ratio and use 7/3 on tablets and 16/9 on other devices. A portrait asset of 0.5625 shown in
   * landscape sets narrowRatio true; a null asset returns before narrowRatio is touched.
   */
  public void setRatio(@Nullable MediaAsset asset) {
    if (asset == null) {
      setRatio(1.7777778f);
      return;
    }
    float aspectRatio = asset.getAspectRatio();
    aspectRatio = (aspectRatio == 0) ? 1.7777778f : aspectRatio;

    if (asset.mimeType != null && asset.mimeType.equals("parallax")) {
      String deviceType = DeviceInfo.getDeviceType(getContext());

      if (deviceType.equals("tablet")) {
        aspectRatio = 7.0f / 3;
      } else {
        aspectRatio = 16.0f / 9;
      }
    }

    setRatio(aspectRatio);

    narrowRatio = false;
    if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
      if (ratio != null) {
        if (ratio < 0.95f) {
          narrowRatio = true;
        }
      }
    }
  }

  /**
   * Reverses hideControls: only controls that exist and are INVISIBLE become VISIBLE, so GONE
   * controls stay hidden.
   */
  public void restoreControls() {
    if (closeButton != null && closeButton.getVisibility() == INVISIBLE) {
      closeButton.setVisibility(VISIBLE);
    }

    if (soundButton != null && soundButton.getVisibility() == INVISIBLE) {
      soundButton.setVisibility(VISIBLE);
    }

    if (progressBar != null && progressBar.getVisibility() == INVISIBLE) {
      progressBar.setVisibility(VISIBLE);
    }

    if (callToActionButton != null && callToActionButton.getVisibility() == INVISIBLE) {
      callToActionButton.setVisibility(VISIBLE);
    }

    if (brandLogo != null && brandLogo.getVisibility() == INVISIBLE) {
      brandLogo.setVisibility(VISIBLE);
    }
  }

  /**
   * Stores the value without checking it; updateLayout divides the width by it.
   */
  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  /**
   * Hides the call-to-action, sound button, brand logo and progress bar, then fades the end screen
   * from transparent to opaque over EndScreenView.defaultCountDown milliseconds.
   */
  public void showEndScreen(int styleMode) {
    endScreen.setStyleMode(styleMode);
    callToActionButton.setVisibility(GONE);
    soundButton.setVisibility(GONE);
    brandLogo.setVisibility(GONE);

    progressBar.setVisibility(GONE);
    endScreen.setVisibility(VISIBLE);
    Animation anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(EndScreenView.defaultCountDown);
    endScreen.startAnimation(anim);
  }

  /**
   * Starts from width divided by ratio, e.g. 1080 / 1.5 = 720, so the ratio must be non-null. An
   * overlay records its height and supplies its own width when this view has none yet. If the
   * result exceeds the overlay's visible height divided by scale, both heights become that visible
   * height minus label and credits.
   */
  public void updateLayout(@Nullable View overlayElement) {
    optimalHeight = (int) ((float) this.getWidth() / ratio);
    mediaContainerOptimalHeight = optimalHeight;
    int headerFooterHeight = getHeaderFooterHeight();
    Rect visibilityRect = new Rect();

    if (overlayElement != null) {
      overlayHeight = overlayElement.getHeight();

      if (optimalHeight <= 0) {
        optimalHeight = (int) ((float) overlayElement.getWidth() / ratio);
        mediaContainerOptimalHeight = optimalHeight;
      }

      overlayElement.getGlobalVisibleRect(visibilityRect);
      if (optimalHeight > visibilityRect.height() / scale) {
        optimalHeight = (int) (visibilityRect.height() / scale);
        mediaContainerOptimalHeight = (int) (visibilityRect.height() / scale);
        optimalHeight -= headerFooterHeight;
        mediaContainerOptimalHeight -= headerFooterHeight;
      }
    }

    // The total adds label and credits back, e.g. 720 + 60 = 780.
    optimalHeight += headerFooterHeight;

    // A maxHeight of 700 makes the total 700 and the media height 700 − 60 = 640.
    if (maxHeight != null && optimalHeight > maxHeight) {
      mediaContainerOptimalHeight = maxHeight - headerFooterHeight;
      optimalHeight = maxHeight;
    }
    // A playerHeight of 600 against a media height of 640 removes the extra 40 from both, giving
    // media 600 and total 660.
    if (playerHeight != null && mediaContainerOptimalHeight > playerHeight) {
      int videoViewExtraHeight = mediaContainerOptimalHeight - playerHeight;
      mediaContainerOptimalHeight -= videoViewExtraHeight;
      optimalHeight -= videoViewExtraHeight;
    }

    // Only the gradients and brand logo are updated from the new sizes here; the view and the
    // media container keep their layout params until setDimensions applies them.
    updateGradientWidths();

    if (brandLogo != null) {
      brandLogo.setMediaHeight(mediaContainerOptimalHeight);
    }
  }
}

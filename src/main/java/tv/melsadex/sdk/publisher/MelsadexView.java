/*
 * An ad content view that shows or hides itself by toggling visibility and screen wake, and by
 * switching its height. Expand uses a stored optimal height and collapse uses a height of 1. Both
 * optimal heights come from the setters, so they must be set before expand or collapse relies on
 * them. init must run before the display field is usable. A restorable flag decides whether the
 * saved current height survives state saving.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import logging.Logger;
import adapter.AdapterConfig;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;

public class MelsadexView
    extends AnimatedAdContentView{
  private static final String TAG = "MelsadexView";
  private boolean viewRestore;

  protected Display display;
  public MelsadexView (Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public void init () {
    // Fetches the default display from the window manager; display stays null until init runs.
    updateDisplay();
  }

    private void updateDisplay(){
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

  /**
   * Both renderer hooks are empty, so binding or unbinding a renderer has no effect in this class.
   */
  @Override
  public void bindRenderer(ViewGroup container, AdapterConfig adapterConfig) {
  }

  @Override public void unbindRenderer () {
    // Do nothing by default.
  }

  @Override public void collapse () {

    setVisibility(INVISIBLE);
    setKeepScreenOn(false);
    // The outer view drops to a height of 1 while the media container keeps its optimal height.
    super.setDimensions(1, mediaContainerOptimalHeight);
  }

  @Override public void expand () {
    // Expand restores the optimal height and makes the view visible again.
    setVisibility(VISIBLE);
    // Turns screen wake back on, mirroring collapse, which turns it off.
    setKeepScreenOn(true);
    super.setDimensions(optimalHeight, mediaContainerOptimalHeight);
  }


  public int getContainerOptimalHeight () {
    return optimalHeight;
  }

  @Override public FrameLayout getMediaContainer () {
    return super.getMediaContainer();
  }

  @Override public int getMediaContainerOptimalHeight () {
    return mediaContainerOptimalHeight;
  }

  @Override public Float getRatio () {
    return super.getRatio();
  }

  @Override protected Bundle getSaveInstanteStateBundle () {
    Bundle bundle = super.getSaveInstanteStateBundle();
    bundle.putBoolean("restorableView", viewRestore);
    // For a non-restorable view, the superclass's saved current height is removed so it is not
    // restored later.
    if(!viewRestore) {
      bundle.remove("currentHeight");
    }

    return bundle;
  }

  @Override public void onRestoreInstanceState (Parcelable state) {
    super.onRestoreInstanceState(state);
    if (state instanceof Bundle) {

      Bundle bundle = (Bundle) state;
      // Reading the flag back lets the restored view keep its height on the next save. A missing
      // key reads as false.
      viewRestore = bundle.getBoolean("restorableView");
    }
  }

  @Override public void setDimensions (int height, int mcHeight) {

    super.setDimensions(height, mcHeight);
  }

  public void setContainerOptimalHeight (int containerOptimalHeight) {
    this.optimalHeight = containerOptimalHeight;
  }

  public void setVideoContainerOptimalHeight (int videoContainerOptimalHeight) {
    this.mediaContainerOptimalHeight = videoContainerOptimalHeight;
  }

  public void setViewRestore (boolean restorable) {
    this.viewRestore = restorable;
  }

  @Override public void updateLayout(@Nullable View adLayout) {
    Logger.debug(TAG, "updateSize");
    super.updateLayout(adLayout);
  }
}

/*
 * Inflated ad view that plays media through an AdapterPlayer placed in a given view group.
 * onFinishInflate runs init, finds the media container and wires the controls from its own
 * children. bindRenderer creates the player on its first call and later only updates its config;
 * unbindRenderer stops it and release frees it. Layout is always measured against the view set by
 * setContainerView.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import adapter.AdapterConfig;
import adapter.AdapterPlayer;
import app.util.ResourceUtils;

public class AdapterAdContentView extends AnimatedAdContentView {

  protected ViewGroup containerView;
  protected AdapterPlayer adPlayer;

  public AdapterAdContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdapterAdContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void expand() {
    mediaContainer.setVisibility(VISIBLE);
    super.expand();
  }

  @Override
  public void unbindRenderer() {
    if (adPlayer != null) {
      adPlayer.stop();
    }
  }

  @Override
  protected boolean shouldHideControls() {
    return true;
  }

  /**
   * Later calls update the existing player, and videoBg is ignored.
   */
  @Override
  public void bindRenderer(ViewGroup videoBg, AdapterConfig config) {
    if (adPlayer != null) {
      adPlayer.update(config);
    } else {
      adPlayer = new AdapterPlayer(videoBg, config);
    }
  }

  @Override
  public void release() {
    super.release();

    containerView = null;

    if (adPlayer != null) {
      adPlayer.release();
      adPlayer = null;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    super.init();
    setVisibility(View.VISIBLE);

    mediaContainer =
        (FrameLayout)
            findViewById(
                ResourceUtils.getIdentifier(
                    getContext(), "id", "melsadex_VideoContainerFrameLayout"));

    setControlViews(this);
  }

  /**
   * After the base reset, any running animation loses its listener and is cleared.
   */
  @Override
  public void reset(boolean createNewSession) {
    super.reset(createNewSession);
    if (getAnimation() != null) {
      getAnimation().setAnimationListener(null);
      clearAnimation();
    }
  }

  public void setContainerView(ViewGroup containerView) {
    this.containerView = containerView;
  }

  /**
   * The argument is ignored; if no container view is set, null is passed and the base keeps the
   * previous overlayHeight.
   */
  @Override
  public void updateLayout(@Nullable View view) {
    super.updateLayout(containerView);
  }
}

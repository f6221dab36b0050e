/*
 * Holds the player's visual settings (packed color ints, a typeface name or font id,
 * like/share/fullscreen flags, extra toolbar buttons and per-quality drawables) and moves them in
 * and out of an Android Bundle. The nested Builder writes straight into one UiConfiguration it
 * owns. build() gives every color still at 0 a default color resource, resolved through the
 * Context, and then returns that same instance. toBundle() writes the fields under the string keys
 * below, and the Bundle constructor reads them back under the same keys, so a configuration can be
 * rebuilt from the Bundle it produced. For every color, 0 means unset throughout: the has-checks,
 * the defaulting and toBundle() all test for it.
 */
package com.gardenor.webediads.player.models;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;

import com.gardenor.util.collection.IterUtil;
import com.gardenor.webediads.player.R;

import java.util.ArrayList;

/**
 * You can use this class to configure the player's visuals.
 * It is easy to do via the {@link UiConfiguration.Builder} by calling the method that you wish to configure : colors, type faces etc.
 * See method list below !
 *
 */
public class UiConfiguration {
  /**
   * These keys are shared by toBundle() and UiConfiguration(Bundle). Each must be spelled the same
   * in both places and differ from every other key, or a value lands in the wrong field on the way
   * back. Renaming a value stops Bundles written under the old key from being read, and that field
   * then gets the Bundle getter's fallback.
   */
  private static final String ARG_ACTIONS_COLOR_NORMAL = "arg_actions_color_normal";
  private static final String ARG_ACTIONS_COLOR_PRESSED = "arg_actions_color_pressed";
  private static final String ARG_ACTION_BAR_BACKGROUND_COLOR = "arg_action_bar_background_color";
  private static final String ARG_CLOSE_COLOR = "arg_actions_color";
  private static final String ARG_COLOR_QUALITY_BUTTONS = "arg_color_quality_buttons";
  private static final String ARG_CONTROLS_COLOR = "arg_controls_color";
  private static final String ARG_EXTRA_TOOLBAR_BUTTONS = "arg_extra_toolbar_buttons";
  private static final String ARG_LAYER_COLOR_NORMAL = "arg_layer_color_normal";
  private static final String ARG_LAYER_COLOR_PRESSED = "arg_layer_color_pressed";
  private static final String ARG_LOADING_SCREEN_BG_COLOR = "arg_loading_screen_bg";
  private static final String ARG_LOADING_SCREEN_TEXT_COLOR = "arg_loading_screen_text_color";
  private static final String ARG_MAIN_HAS_LIKE_BUTTON = "arg_has_like_button";
  private static final String ARG_MAIN_HAS_SHARE_BUTTON = "arg_has_share_button";
  private static final String ARG_MAIN_TYPEFACE = "arg_main_typeface";
  private static final String ARG_QUALITY_BUTTONS = "arg_quality_buttons";
  private static final String ARG_SEEK_BAR_COLOR_2ND_PROGRESS = "arg_seek_bar_color_2nd_progress";
  private static final String ARG_SEEK_BAR_COLOR_BKG = "arg_seek_bar_color_bkg";
  private static final String ARG_SEEK_BAR_COLOR_PROGRESS = "arg_seek_bar_color_progress";
  private static final String ARG_THUMB_COLOR_NORMAL = "arg_thumb_color_normal";
  private static final String ARG_THUMB_COLOR_PRESSED = "arg_thumb_color_pressed";
  private static final String ARG_TIME_REMAINING_TEXT_COLOR = "arg_time_remaining_text_color";
  private static final String ARG_TIME_TEXT_COLOR = "arg_time_text_color";
  private static final String ARG_TITLE_COLOR = "arg_title_color";
  private static final String ARG_VIDEO_FULLSCREEN = "arg_video_fullscreen";

  /**
   * Fluent builder: every setter writes straight into mConfig and returns this, so calls chain and
   * a later call for the same field overwrites an earlier one.
   */
  public static class Builder {
    /**
     * Used only by the ...Resource setters and, through them, by checkMissingField(). With a null
     * context those calls throw a NullPointerException, so build() needs a context unless all
     * seventeen defaulted colors were already set to non-zero values.
     */
    private Context mContext;

    /**
     * This is the very instance that build() returns, with no copy made. Setter calls made after
     * build() still change the configuration already handed out, and two build() calls return the
     * same object.
     */
    private UiConfiguration mConfig = new UiConfiguration();

    public Builder(Context context) {
      mContext = context;
    }

    /**
     * Builds the UI configuration, filling in defaults for any field left unset.
     *
     * @return An instance of {@link UiConfiguration} containing all the configuration specifications.
     */
    public UiConfiguration build() {
      // Defaults must be applied before returning because the has-checks treat 0 as missing. For
      // example, setTitleColor(0) leaves mTitleColor at 0, so build() replaces it with the color
      // of the webediads_player_title_color resource.
      checkMissingField();

      return mConfig;
    }

    /**
     * Registers a custom toolbar button, described by a {@link ToolbarButtonParams}.
     *
     * @param params The button that you want to add.
     */
    public Builder addToolbarButton(ToolbarButtonParams params) {
      // Appends without checking for duplicates, so adding the same params twice keeps two entries
      // in getExtraToolbarButtons() and in the list that toBundle() writes.
      mConfig.mExtraToolbarButtons.add(params);
      return this;
    }

    /**
     * Check any field that has been forgotten when setting up the UiConfiguration, and make it default.
     */
    protected void checkMissingField() {
      // Only the seventeen color fields are defaulted here; the typeface, font id, flags, toolbar
      // buttons and quality buttons keep whatever the caller set. Each default goes through a
      // ...Resource setter, which is why mContext is needed.
      if (!mConfig.hasActionBarBackgroundColor()) {
        setActionBarBackgroundColorResource(R.color.webediads_player_action_bar_color_background);
      }
      if (!mConfig.hasTitleColor()) {
        setTitleColorResource(R.color.webediads_player_title_color);
      }
      if (!mConfig.hasIconsColorNormal()) {
        setIconsColorNormalResource(R.color.webediads_player_icons_color_normal);
      }
      if (!mConfig.hasIconsColorPressed()) {
        setIconsColorPressedResource(R.color.webediads_player_icons_color_pressed);
      }
      if (!mConfig.hasCloseButtonColor()) {
        setCloseButtonColorResource(R.color.webediads_player_close_button_color);
      }
      if (!mConfig.hasControlColor()) {
        setControlColorResource(R.color.webediads_player_control_color);
      }
      if (!mConfig.hasLayerColorNormal()) {
        setLayerColorNormalResource(R.color.webediads_player_layer_color_normal);
      }
      if (!mConfig.hasLayerColorPressed()) {
        setLayerColorPressedResource(R.color.webediads_player_layer_color_pressed);
      }
      if (!mConfig.hasColorSeekBarBackground()) {
        setColorSeekBarBackgroundResource(R.color.webediads_player_color_seek_bar_background);
      }
      if (!mConfig.hasColorSeekBarProgress()) {
        setColorSeekBarProgressResource(R.color.webediads_player_color_seek_bar_progress);
      }
      if (!mConfig.hasColorSeekBarSecondaryProgress()) {
        setColorSeekBarSecondaryProgressResource(R.color.webediads_player_color_seek_bar_secondary_progress);
      }
      if (!mConfig.hasTimeTextColor()) {
        setTimeTextColorResource(R.color.webediads_player_time_text_color);
      }
      if (!mConfig.hasRemainingTimeColor()) {
        setRemainingTimeColorResource(R.color.webediads_player_remaining_time_color);
      }
      if (!mConfig.hasThumbColorNormal()) {
        setThumbColorNormalResource(R.color.webediads_player_thumb_color_normal);
      }
      if (!mConfig.hasThumbColorPressed()) {
        setThumbColorPressedResource(R.color.webediads_player_thumb_color_pressed);
      }
      if (!mConfig.hasLoadingScreenBackgroundColor()) {
        setLoadingScreenBackgroundColorResource(R.color.webediads_player_loading_screen_background_color);
      }
      if (!mConfig.hasLoadingScreenTextColor()) {
        setLoadingScreenTextColorResource(R.color.webediads_player_loading_screen_text_color);
      }
    }

    /**
     * Sets whether the quality buttons are colored when they're highlighted.
     *
     * @param state True or false : makes the quality buttons colored.
     * @return This builder.
     * @see #setQualityButton(String, int)
     * @see #setQualityButtons(Bundle)
     */
    public Builder colorQualityButtons(boolean state) {
      // The field initializer already sets this to true, and UiConfiguration(Bundle) also reads
      // true when the key is absent, so only an explicit false turns it off.
      mConfig.mColorQualityButtons = state;

      return this;
    }

    /**
     * Allows you to remove any custom button added to your {@link UiConfiguration ui configuration}.
     *
     * @param params The button that you want to remove.
     */
    public Builder removeToolbarButton(ToolbarButtonParams params) {
      // ArrayList.remove(Object) drops only the first element equal to params by its equals(). If
      // nothing matches, the list stays unchanged and no error is raised.
      mConfig.mExtraToolbarButtons.remove(params);
      return this;
    }

    /**
     * Stores the int exactly as given, with no resource lookup, and the getter returns it
     * unchanged. The ...Resource variant next to it instead resolves a resource id through
     * mContext, and every color field below follows the same pair pattern. Passing 0 here counts
     * as unset, so build() overwrites it with the default.
     */
    public Builder setActionBarBackgroundColor(@ColorRes int color) {
      mConfig.mActionBarBackgroundColor = color;
      return this;
    }

    public Builder setActionBarBackgroundColorResource(@ColorRes int colorRes) {
      // getColor turns the resource id into a packed color int from the context's resources; the
      // field keeps that int, not the id.
      mConfig.mActionBarBackgroundColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setCloseButtonColor(@ColorRes int color) {
      mConfig.mCloseButtonColor = color;
      return this;
    }

    public Builder setCloseButtonColorResource(@ColorRes int colorRes) {
      mConfig.mCloseButtonColor= mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setColorSeekBarBackground(@ColorRes int color) {
      mConfig.mColorSeekBarBackground = color;
      return this;
    }

    public Builder setColorSeekBarBackgroundResource(@ColorRes int colorRes) {
      mConfig.mColorSeekBarBackground = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setColorSeekBarProgress(@ColorRes int color) {
      mConfig.mColorSeekBarProgress = color;
      return this;
    }

    public Builder setColorSeekBarProgressResource(@ColorRes int colorRes) {
      mConfig.mColorSeekBarProgress = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setColorSeekBarSecondaryProgress(@ColorRes int color) {
      mConfig.mColorSeekBarSecondaryProgress = color;
      return this;
    }

    public Builder setColorSeekBarSecondaryProgressResource(@ColorRes int colorRes) {
      mConfig.mColorSeekBarSecondaryProgress = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setControlColor(@ColorRes int color) {
      mConfig.mControlColor= color;
      return this;
    }

    public Builder setControlColorResource(@ColorRes int colorRes) {
      mConfig.mControlColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    /**
     * The three flags default to false, are never touched by checkMissingField(), and toBundle()
     * always writes them whatever their value.
     */
    public Builder setFullscreenEnabled(boolean enabled) {
      mConfig.mIsFullscreenEnabled = enabled;
      return this;
    }

    public Builder setHasLikeButton(boolean hasLikeButton) {
      mConfig.mHasLikeButton = hasLikeButton;
      return this;
    }

    public Builder setHasShareButton(boolean hasShareButton) {
      mConfig.mHasShareButton = hasShareButton;
      return this;
    }

    public Builder setIconsColorNormal(@ColorRes int color) {
      mConfig.mIconsColorNormal = color;
      return this;
    }

    public Builder setIconsColorNormalResource(@ColorRes int colorRes) {
      mConfig.mIconsColorNormal = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setIconsColorPressed(@ColorRes int color) {
      mConfig.mIconsColorPressed = color;
      return this;
    }

    public Builder setIconsColorPressedResource(@ColorRes int colorRes) {
      mConfig.mIconsColorPressed = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setLayerColorNormal(@ColorRes int color) {
      mConfig.mLayerColorNormal = color;
      return this;
    }

    public Builder setLayerColorNormalResource(@ColorRes int colorRes) {
      mConfig.mLayerColorNormal = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setLayerColorPressed(@ColorRes int color) {
      mConfig.mLayerColorPressed = color;
      return this;
    }

    public Builder setLayerColorPressedResource(@ColorRes int colorRes) {
      mConfig.mLayerColorPressed = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setLoadingScreenBackgroundColor(@ColorRes int color) {
      mConfig.mLoadingScreenBackgroundColor = color;
      return this;
    }

    public Builder setLoadingScreenBackgroundColorResource(@ColorRes int colorRes) {
      mConfig.mLoadingScreenBackgroundColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setLoadingScreenTextColor(@ColorRes int color) {
      mConfig.mLoadingScreenTextColor = color;
      return this;
    }

    public Builder setLoadingScreenTextColorResource(@ColorRes int colorRes) {
      mConfig.mLoadingScreenTextColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setMainTypeFace(String mainTypeFace) {
      // A null name leaves hasMainTypeFace() false, and toBundle() then omits the key. Nothing in
      // this class chooses between this name and the font id set through setMainTypefaceId.
      mConfig.mMainTypeFace = mainTypeFace;
      return this;
    }

    public Builder setMainTypefaceId(@FontRes int mainTypeFaceId) {
      // A value of 0 makes hasMainTypefaceId() report no font.
      mConfig.mMainTypefaceId = mainTypeFaceId;
      return this;
    }

    public Builder setQualityButton(String quality, @DrawableRes int resourceId) {
      // The Bundle is created on the first call only, so a configuration that never sets a quality
      // button keeps mQualityButtons null. After setQualityButtons(), the entry goes into the
      // caller's own Bundle, because that reference was stored by plain assignment.
      if (mConfig.mQualityButtons == null) {
        mConfig.mQualityButtons = new Bundle();
      }
      // Keys are quality strings, so a second call with the same quality replaces the earlier
      // drawable id.
      mConfig.mQualityButtons.putInt(quality, resourceId);

      return this;
    }

    /**
     * Sets the quality buttons drawables for the UI configuration.
     * If you want, you can remove the {@link #colorQualityButtons(boolean)} highlighting.
     *
     * @param qualityButtons - A {@link Bundle} with keys equal to the video's quality and the associated drawables.
     *
     * @see #colorQualityButtons(boolean)
     * @see #setQualityButton(String, int)
     */
    public Builder setQualityButtons(Bundle qualityButtons) {
      // Replaces any buttons added earlier with setQualityButton(). Passing null clears them, and
      // the next setQualityButton() then starts a fresh Bundle.
      mConfig.mQualityButtons = qualityButtons;
      return this;
    }

    public Builder setRemainingTimeColor(@ColorRes int color) {
      mConfig.mRemainingTimeColor = color;
      return this;
    }

    public Builder setRemainingTimeColorResource(@ColorRes int colorRes) {
      mConfig.mRemainingTimeColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setThumbColorNormal(@ColorRes int color) {
      mConfig.mThumbColorNormal = color;
      return this;
    }

    public Builder setThumbColorNormalResource(@ColorRes int colorRes) {
      mConfig.mThumbColorNormal = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setThumbColorPressed(@ColorRes int color) {
      mConfig.mThumbColorPressed = color;
      return this;
    }

    public Builder setThumbColorPressedResource(@ColorRes int colorRes) {
      mConfig.mThumbColorPressed = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setTimeTextColor(@ColorRes int color) {
      mConfig.mTimeTextColor = color;
      return this;
    }

    public Builder setTimeTextColorResource(@ColorRes int colorRes) {
      mConfig.mTimeTextColor = mContext.getResources().getColor(colorRes);
      return this;
    }

    public Builder setTitleColor(@ColorRes int color) {
      mConfig.mTitleColor = color;
      return this;
    }

    public Builder setTitleColorResource(@ColorRes int colorRes) {
      mConfig.mTitleColor = mContext.getResources().getColor(colorRes);
      return this;
    }
  }

  /**
   * All color fields hold packed color ints, with 0 as the unset marker. A color whose int is
   * exactly 0x00000000 therefore cannot be kept: build() swaps it for a default and toBundle()
   * leaves it out.
   */
  int mActionBarBackgroundColor;
  int mTitleColor;
  int mIconsColorNormal;
  int mIconsColorPressed;
  int mCloseButtonColor;
  int mControlColor;
  int mLayerColorNormal;
  int mLayerColorPressed;
  int mColorSeekBarBackground;
  int mColorSeekBarProgress;
  int mColorSeekBarSecondaryProgress;
  int mTimeTextColor;
  int mRemainingTimeColor;
  int mThumbColorNormal;
  int mThumbColorPressed;
  /**
   * A null name means no typeface name; the font id below uses 0 for none.
   */
  String mMainTypeFace;
  @FontRes
  int mMainTypefaceId;

  boolean mHasLikeButton = false;
  boolean mHasShareButton = false;
  boolean mIsFullscreenEnabled = false;

  /**
   * Never null: it starts empty, and the Bundle constructor replaces it only with a non-null list.
   */
  ArrayList<ToolbarButtonParams> mExtraToolbarButtons = new ArrayList<>();
  /**
   * Stays null until a quality button is set; it maps quality strings to drawable resource ids.
   */
  Bundle mQualityButtons;
  boolean mColorQualityButtons = true;

  int mLoadingScreenBackgroundColor;
  int mLoadingScreenTextColor;

  /**
   * Leaves every color at 0 and the typeface null, so every has-check that tests for 0 or null
   * reports false until a Builder or Bundle fills them.
   */
  public UiConfiguration() {}

  public boolean colorQualityButtons() {
    return mColorQualityButtons;
  }

  public int getActionBarBackgroundColor() {
    return mActionBarBackgroundColor;
  }

  public int getCloseButtonColor() {
    return mCloseButtonColor;
  }

  public int getColorSeekBarBackground() {
    return mColorSeekBarBackground;
  }

  public int getColorSeekBarProgress() {
    return mColorSeekBarProgress;
  }

  public int getColorSeekBarSecondaryProgress() {
    return mColorSeekBarSecondaryProgress;
  }

  public int getControlColor() {
    return mControlColor;
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter this configuration and
   * what toBundle() writes.
   */
  public ArrayList<ToolbarButtonParams> getExtraToolbarButtons() {
    return mExtraToolbarButtons;
  }

  public int getIconsColorNormal() {
    return mIconsColorNormal;
  }

  public int getIconsColorPressed() {
    return mIconsColorPressed;
  }

  public int getLayerColorNormal() {
    return mLayerColorNormal;
  }

  public int getLayerColorPressed() {
    return mLayerColorPressed;
  }

  public int getLoadingScreenBackgroundColor() {
    return mLoadingScreenBackgroundColor;
  }

  public int getLoadingScreenTextColor() {
    return mLoadingScreenTextColor;
  }

  public String getMainTypeFace() {
    return mMainTypeFace;
  }

  @FontRes
  public int getMainTypefaceId() {
    return mMainTypefaceId;
  }

  @DrawableRes
  public int getQualityButtonRes(String key) {
    // Bundle.getInt yields 0 for a missing key, so 0 means no drawable both when no Bundle exists
    // and when that quality was never set. For example, a Bundle holding only "720p" answers 0 for
    // "1080p".
    return mQualityButtons == null ? 0 : mQualityButtons.getInt(key);
  }

  public Bundle getQualityButtons() {
    return mQualityButtons;
  }

  public int getRemainingTimeColor() {
    return mRemainingTimeColor;
  }

  public int getThumbColorNormal() {
    return mThumbColorNormal;
  }

  public int getThumbColorPressed() {
    return mThumbColorPressed;
  }

  public int getTimeTextColor() {
    return mTimeTextColor;
  }

  public int getTitleColor() {
    return mTitleColor;
  }

  public boolean hasActionBarBackgroundColor() {
    // Each has-check is true only for a non-zero value, and checkMissingField() uses them to
    // decide which colors get defaults.
    return mActionBarBackgroundColor != 0;
  }

  public boolean hasCloseButtonColor() {
    return mCloseButtonColor != 0;
  }

  public boolean hasColorSeekBarBackground() {
    return mColorSeekBarBackground != 0;
  }

  public boolean hasColorSeekBarProgress() {
    return mColorSeekBarProgress != 0;
  }

  public boolean hasColorSeekBarSecondaryProgress() {
    return mColorSeekBarSecondaryProgress != 0;
  }

  public boolean hasControlColor() {
    return mControlColor != 0;
  }

  public boolean hasIconsColorNormal() {
    return mIconsColorNormal != 0;
  }

  public boolean hasIconsColorPressed() {
    return mIconsColorPressed != 0;
  }

  public boolean hasLayerColorNormal() {
    return mLayerColorNormal != 0;
  }

  public boolean hasLayerColorPressed() {
    return mLayerColorPressed != 0;
  }

  /**
   * A plain flag getter, unlike the color has-checks, which test for 0.
   */
  public boolean hasLikeButton() {
    return mHasLikeButton;
  }

  public boolean hasLoadingScreenBackgroundColor() {
    return mLoadingScreenBackgroundColor != 0;
  }

  public boolean hasLoadingScreenTextColor() {
    return mLoadingScreenTextColor != 0;
  }

  public boolean hasMainTypeFace() {
    return mMainTypeFace != null;
  }

  public boolean hasMainTypefaceId() {
    return mMainTypefaceId != 0;
  }

  public boolean hasRemainingTimeColor() {
    return mRemainingTimeColor != 0;
  }

  public boolean hasShareButton() {
    return mHasShareButton;
  }

  public boolean hasThumbColorNormal() {
    return mThumbColorNormal != 0;
  }

  public boolean hasThumbColorPressed() {
    return mThumbColorPressed != 0;
  }

  public boolean hasTimeTextColor() {
    return mTimeTextColor != 0;
  }

  public boolean hasTitleColor() {
    return mTitleColor != 0;
  }

  public boolean isFullscreenEnabled() {
    return mIsFullscreenEnabled;
  }

  /**
   * Colors and the typeface are written only when set. On read, the getInt and getString fallbacks
   * of 0 and null then recreate the same unset state, so skipping a key loses nothing.
   */
  public Bundle toBundle() {
    Bundle args = new Bundle();

    if (mActionBarBackgroundColor != 0) {
      args.putInt(ARG_ACTION_BAR_BACKGROUND_COLOR, mActionBarBackgroundColor);
    }
    if (mTimeTextColor != 0) {
      args.putInt(ARG_TIME_TEXT_COLOR, mTimeTextColor);
    }
    if (mRemainingTimeColor != 0) {
      args.putInt(ARG_TIME_REMAINING_TEXT_COLOR, mRemainingTimeColor);
    }
    if (mMainTypeFace != null) {
      args.putString(ARG_MAIN_TYPEFACE, mMainTypeFace);
    }

    if (mTitleColor != 0) {
      args.putInt(ARG_TITLE_COLOR, mTitleColor);
    }
    if (mIconsColorNormal != 0) {
      args.putInt(ARG_ACTIONS_COLOR_NORMAL, mIconsColorNormal);
    }
    if (mIconsColorPressed != 0) {
      args.putInt(ARG_ACTIONS_COLOR_PRESSED, mIconsColorPressed);
    }
    if (mCloseButtonColor != 0) {
      args.putInt(ARG_CLOSE_COLOR, mCloseButtonColor);
    }
    if (mControlColor != 0) {
      args.putInt(ARG_CONTROLS_COLOR, mControlColor);
    }

    if (mLayerColorNormal != 0) {
      args.putInt(ARG_LAYER_COLOR_NORMAL, mLayerColorNormal);
    }
    if (mLayerColorPressed != 0) {
      args.putInt(ARG_LAYER_COLOR_PRESSED, mLayerColorPressed);
    }

    if (mColorSeekBarBackground != 0) {
      args.putInt(ARG_SEEK_BAR_COLOR_BKG, mColorSeekBarBackground);
    }
    if (mColorSeekBarProgress != 0) {
      args.putInt(ARG_SEEK_BAR_COLOR_PROGRESS, mColorSeekBarProgress);
    }
    if (mColorSeekBarSecondaryProgress != 0) {
      args.putInt(ARG_SEEK_BAR_COLOR_2ND_PROGRESS, mColorSeekBarSecondaryProgress);
    }

    if (mThumbColorNormal != 0) {
      args.putInt(ARG_THUMB_COLOR_NORMAL, mThumbColorNormal);
    }
    if (mThumbColorPressed != 0) {
      args.putInt(ARG_THUMB_COLOR_PRESSED, mThumbColorPressed);
    }
    // Always written; on read, getBoolean falls back to false, which matches the field defaults
    // anyway.
    args.putBoolean(ARG_MAIN_HAS_LIKE_BUTTON, mHasLikeButton);
    args.putBoolean(ARG_MAIN_HAS_SHARE_BUTTON, mHasShareButton);
    args.putBoolean(ARG_VIDEO_FULLSCREEN, mIsFullscreenEnabled);

    if (mLoadingScreenBackgroundColor != 0) {
      args.putInt(ARG_LOADING_SCREEN_BG_COLOR, mLoadingScreenBackgroundColor);
    }
    if (mLoadingScreenTextColor != 0) {
      args.putInt(ARG_LOADING_SCREEN_TEXT_COLOR, mLoadingScreenTextColor);
    }

    // The list is written only when IterUtil.isEmpty reports it non-empty. putParcelableArrayList
    // requires ToolbarButtonParams to be Parcelable.
    if (!IterUtil.isEmpty(mExtraToolbarButtons)) {
      args.putParcelableArrayList(ARG_EXTRA_TOOLBAR_BUTTONS, mExtraToolbarButtons);
    }

    // Written even when null. getBundle then returns null on read, which leaves mQualityButtons
    // null and makes getQualityButtonRes() return 0.
    args.putBundle(ARG_QUALITY_BUTTONS, mQualityButtons);
    // Always written, so the constructor's fallback of true applies only to Bundles that lack this
    // key.
    args.putBoolean(ARG_COLOR_QUALITY_BUTTONS, mColorQualityButtons);

    return args;
  }

  @Override
  public String toString() {
    // TextUtils.join calls toString() on each toolbar button, so their texts appear
    // comma-separated inside mExtraIcons.
    return "UiConfiguration{" +
        "mActionBarBackgroundColor=" + mActionBarBackgroundColor +
        ", mTitleColor=" + mTitleColor +
        ", mIconsColorNormal=" + mIconsColorNormal +
        ", mIconsColorPressed=" + mIconsColorPressed +
        ", mCloseButtonColor=" + mCloseButtonColor +
        ", mControlColor=" + mControlColor +
        ", mLayerColorNormal=" + mLayerColorNormal +
        ", mLayerColorPressed=" + mLayerColorPressed +
        ", mColorSeekBarBackground=" + mColorSeekBarBackground +
        ", mColorSeekBarProgress=" + mColorSeekBarProgress +
        ", mColorSeekBarSecondaryProgress=" + mColorSeekBarSecondaryProgress +
        ", mTimeTextColor=" + mTimeTextColor +
        ", mRemainingTimeColor=" + mRemainingTimeColor +
        ", mThumbColorNormal=" + mThumbColorNormal +
        ", mThumbColorPressed=" + mThumbColorPressed +
        ", mMainTypeFace='" + mMainTypeFace + '\'' +
        ", mHasLikeButton=" + mHasLikeButton +
        ", mHasShareButton=" + mHasShareButton +
        ", mIsFullscreenEnabled=" + mIsFullscreenEnabled +
        ", mLoadingScreenBackgroundColor=" + mLoadingScreenBackgroundColor +
        ", mLoadingScreenTextColor=" + mLoadingScreenTextColor +
        ", mExtraIcons=" + TextUtils.join(", ", mExtraToolbarButtons) +
        "}";
  }

  /**
   * Rebuilds a configuration from a Bundle made by toBundle(). Any missing key takes the getter
   * default (0, false or null), which reproduces the unset state. No Context is available here, so
   * no defaults are filled in: a Bundle without a title color gives hasTitleColor() false. args
   * must be non-null.
   */
  public UiConfiguration(Bundle args) {
    mActionBarBackgroundColor = args.getInt(ARG_ACTION_BAR_BACKGROUND_COLOR);
    mTimeTextColor = args.getInt(ARG_TIME_TEXT_COLOR);
    mRemainingTimeColor = args.getInt(ARG_TIME_REMAINING_TEXT_COLOR);
    // getString returns null when the key is absent, which keeps hasMainTypeFace() false.
    mMainTypeFace = args.getString(ARG_MAIN_TYPEFACE);

    mTitleColor = args.getInt(ARG_TITLE_COLOR);
    mIconsColorNormal = args.getInt(ARG_ACTIONS_COLOR_NORMAL);
    mIconsColorPressed = args.getInt(ARG_ACTIONS_COLOR_PRESSED);
    mCloseButtonColor = args.getInt(ARG_CLOSE_COLOR);
    mControlColor = args.getInt(ARG_CONTROLS_COLOR);

    mLayerColorNormal = args.getInt(ARG_LAYER_COLOR_NORMAL);
    mLayerColorPressed = args.getInt(ARG_LAYER_COLOR_PRESSED);

    mColorSeekBarBackground = args.getInt(ARG_SEEK_BAR_COLOR_BKG);
    mColorSeekBarProgress = args.getInt(ARG_SEEK_BAR_COLOR_PROGRESS);
    mColorSeekBarSecondaryProgress = args.getInt(ARG_SEEK_BAR_COLOR_2ND_PROGRESS);

    mThumbColorNormal = args.getInt(ARG_THUMB_COLOR_NORMAL);
    mThumbColorPressed = args.getInt(ARG_THUMB_COLOR_PRESSED);

    // getBoolean falls back to false, the same value these flags start with.
    mHasLikeButton = args.getBoolean(ARG_MAIN_HAS_LIKE_BUTTON);
    mHasShareButton = args.getBoolean(ARG_MAIN_HAS_SHARE_BUTTON);
    mIsFullscreenEnabled = args.getBoolean(ARG_VIDEO_FULLSCREEN);

    mLoadingScreenBackgroundColor = args.getInt(ARG_LOADING_SCREEN_BG_COLOR);
    mLoadingScreenTextColor = args.getInt(ARG_LOADING_SCREEN_TEXT_COLOR);

    // toBundle() skips an empty list, so keep the default empty list when the key is absent
    ArrayList<ToolbarButtonParams> extraToolbarButtons = args.getParcelableArrayList(ARG_EXTRA_TOOLBAR_BUTTONS);
    if (extraToolbarButtons != null) {
      mExtraToolbarButtons = extraToolbarButtons;
    }

    // Null when toBundle() stored null or when the key is absent.
    mQualityButtons = args.getBundle(ARG_QUALITY_BUTTONS);
    // The explicit fallback of true keeps this field's usual default for Bundles that lack the
    // key, instead of getBoolean's false.
    mColorQualityButtons = args.getBoolean(ARG_COLOR_QUALITY_BUTTONS, true);
  }
}

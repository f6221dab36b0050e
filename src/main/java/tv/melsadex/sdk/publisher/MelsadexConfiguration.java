package tv.melsadex.sdk.publisher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only six fields survive parceling. Every other field comes back at its Java default, not the
 * constructor's, because the Parcel constructor does not chain to it.
 */
public class MelsadexConfiguration implements Parcelable {

  public boolean debugMode;
  public boolean debugEnabled;
  public String userId;
  public String placementId;
  public int layoutType;
  public int orientation;
  public Integer layoutResId;
  /**
   * -1 is kept by both constructors and is never parceled.
   */
  public int optimalHeight = -1;
  public boolean fullscreen;
  public boolean autoPlay;
  public boolean muted;
  public boolean showControls;
  public int mode;
  /**
   * The in-app browser's toolbar colour, -1 for the theme's. Like optimalHeight, never parceled.
   */
  public int backgroundColor = -1;
  /**
   * Hides the page title in the in-app browser's toolbar.
   */
  public boolean titleHidden;
  /**
   * Caps the ad view's height in pixels; null for no cap.
   */
  public Integer maxHeight;
  /**
   * Keeps the ad's state when its container is detached, for a later reattach.
   */
  public boolean persistent;
  /**
   * Follows screen on/off and user presence to pause and resume the ad.
   */
  public boolean trackUserPresence;

  public MelsadexConfiguration() {
    this.orientation = 2;
    this.muted = false;
    this.showControls = false;
    this.mode = 1;
    this.autoPlay = true;
    this.userId = null;
  }


  @Override public int describeContents () {
    return 0;
  }

  @Override public void writeToParcel (Parcel dest, int flags) {
    // The read order in the Parcel constructor must match this write order exactly.
    dest.writeString(this.placementId);
    dest.writeInt(this.layoutType);
    dest.writeInt(this.orientation);
    // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
    dest.writeByte( (byte) (this.fullscreen ?  1 : 0));
    dest.writeByte((byte) (this.autoPlay ?  1 : 0));
    dest.writeString(this.userId);
  }

  private MelsadexConfiguration (Parcel in) {
    this.placementId = in.readString();
    this.layoutType = in.readInt();
    this.orientation = in.readInt();
    this.fullscreen = in.readByte() != 0;
    this.optimalHeight = -1;
    this.autoPlay = in.readByte() != 0;
    this.userId = in.readString();
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public MelsadexConfiguration createFromParcel(Parcel source) {
      return new MelsadexConfiguration(source);
    }

    public MelsadexConfiguration[] newArray(int size) {
      return new MelsadexConfiguration[size];
    }
  };
}

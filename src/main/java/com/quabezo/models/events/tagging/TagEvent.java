/*
 * Builds an analytics tag event and posts it on the default EventBus for subscribers of TagEvent.
 * The event carries a numeric type, an optional screen, optional category, action and label, and a
 * map of string parameters. Callers chain addParam or addParams on a new instance and then call
 * post. The screen constructor sets type 0, and the three-string constructor sets type 1, which
 * toString treats as a GA event.
 */
package com.quabezo.models.events.tagging;

import androidx.annotation.Nullable;

import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.Type;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** Stuff to create and post a tag event. */
public class TagEvent {
  public static final String TITLE = "Titre";
  public static final String EVENT = "tag event";
  public static final String TYPE = "tag type";
  public static final String HP = "hp";
  public static final String NETWORK = "Network";
  public static final String VIDEOS = "videos";
  public static final String WIKI = "wiki";
  public static final String FORUMS = "forums";
  public static final String ARTICLES = "articles";
  public static final String GAMES = "games";
  public static final String CATEGORY = "Category";
  public static final String ACTIVE = "Active";
  public static final String INACTIVE = "Inactive";
  public static final String FILTER = "Filter";
  public static final String FILTER_MACHINE = "Filter My Devices";
  public static final String CONNECTED = "Connected";
  public static final String ENABLE = "Enable";
  public static final String DISABLE = "Disable";
  public static final String YES = "Yes";
  public static final String NO = "No";
  public static final String ID_PUBLISHER = "ID Editeur/Développeur";
  public static final String QUERY = "query";
  public static final String BEAN_ID = "id";
  public static final String CLASSIFICATION = "classification";
  public static final String GAME_ID = "Id du jeu";
  public static final String GAME_TITLE = "Titre du jeu";
  public static final String VIDEO_ID = "ID Vidéo";
  public static final String VIDEO_TITLE = "Title video";
  public static final String VIDEO_TYPE = "type video";
  public static final String USER_ID = "ID User";
  public static final String FROM = "From";
  public static final String FROM_WELCOME = "Welcome";
  public static final String HP_VIEWED = "hp_viewed";
  public static final String FROM_INAPP = "inapp";
  @Type
  public final int type;
  public Screen screen;
  public String action;
  public String category;
  public String label;
  private HashMap<String, String> mParams = new HashMap<>();

  public TagEvent(@Type int type) {
    this.type = type;
  }

  public TagEvent(Screen screen) {
    this(0);
    this.screen = screen;
  }

  public TagEvent(String category, String action, String label) {
    this.category = category;
    this.action = action;
    this.label = label;
    this.type = 1;
  }

  /**
   * Merges a value into an existing key instead of replacing it. If both old and new values parse
   * as integers, they are summed, so "2" then "3" stores "5". When parsing fails and the key is
   * "share" with a current value other than "no", the new value is appended: "fb" then "tw" gives
   * "fb,tw". Any other failing case overwrites. Returns this for chaining.
   */
  public TagEvent addParam(String key, String value) {

    if (mParams.containsKey(key)) {
      try {
        Integer oldValue = Integer.valueOf(mParams.get(key));
        Integer newValue = Integer.valueOf(value);

        int sum = oldValue + newValue;

        mParams.put(key, String.valueOf(sum));
      } catch (NumberFormatException nfe) {

        if ("share".equals(key) && !"no".equals(mParams.get(key))) {
          mParams.put(key, mParams.get(key) + "," + value);
        } else {
          mParams.put(key, value);
        }
      }
    } else {
      mParams.put(key, value);
    }
    return this;
  }

  /**
   * Copies all entries with plain putAll, so existing keys are overwritten without addParam's
   * summing or appending. A null map is ignored.
   */
  public TagEvent addParams(@Nullable Map<String, String> params) {

    if (params != null) {
      mParams.putAll(params);
    }
    return this;
  }

  /**
   * Type followed by "_" and the screen's string form when a screen is set. Type 1 with no screen
   * gives just "1".
   */
  public String getEventName() {
    return type + (screen != null ? ("_" + screen) : "");
  }

  /**
   * Returns the live backing map, so caller changes alter this event's parameters.
   */
  public Map<String, String> getParams() {
    return mParams;
  }

  public void post() {
    // Subscribers registered on the default EventBus for TagEvent receive this instance itself, so
    // later changes to it are visible to them.
    EventBus.getDefault().post(this);
  }

  /**
   * Replaces all parameters with a copy of the given map, so later changes to the argument do not
   * reach this event. A null argument throws from the HashMap constructor.
   */
  public void setParams(Map<String, String> params) {
    mParams = new HashMap<>(params);
  }

  @Override
  public String toString() {

    // type 1 is a GA event built from category, action and label
    if (type == 1) {
      return ("GA : " + category + " " + action + " " + label);
    } else {
      return getEventName() + ", mParams=" + mParams + '}';
    }
  }

  public String toStringTemp() {
    return "TagEvent{"
        + "action='"
        + action
        + '\''
        + ", type="
        + type
        + ", screen="
        + screen
        + ", category='"
        + category
        + '\''
        + ", label='"
        + label
        + '\''
        + ", mParams="
        + mParams
        + '}';
  }
}

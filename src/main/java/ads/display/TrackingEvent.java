/*
 * Tracking event types for display ads, each paired with the string that names it in the XML.
 */
package ads.display;

import adparse.TrackingEventType;

public enum TrackingEvent implements TrackingEventType {
  impression("impression"),
  click("click"),
  visible("visible"),
  openExpand("open-expand"),
  open("open"),
  skip("skip"),
  close("close");

  private String value;

  TrackingEvent(String value) {
    this.value = value;
  }

  /**
   * Linear search by exact, case-sensitive match. An unknown value or null throws
   * IllegalArgumentException instead of returning null.
   */
  public static TrackingEvent fromValue(String value) {
    for (TrackingEvent event : TrackingEvent.values()) {
      if (event.getValue().equals(value)) {
        return event;
      }
    }

    throw new IllegalArgumentException();
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return getValue();
  }
}

/*
 * Wraps a single parsed value of any type and reports whether that value is a Content instance.
 */
package com.quabezo.models.events.dalremex;

import com.quabezo.models.api.common.Content;

public class ParsedEvent<T> {

  private T mContainer;

  public ParsedEvent(T container) {
    mContainer = container;
  }

  public T getContainer() {
    return mContainer;
  }

  public boolean isContent() {
    return mContainer instanceof Content;
  }
}

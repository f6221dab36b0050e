package com.quabezo.models.interfaces;

import android.os.Parcelable;

import com.quabezo.models.api.JVEvent;
import com.quabezo.models.api.common.Paging;

import java.util.List;

/** Generic interface to use data and pagination with API objects */
public interface ItemList<T extends Parcelable> extends JVEvent {

  /**
   * Items of the current page, with getPaging describing its position.
   */
  List<T> getData();

  Paging getPaging();
}

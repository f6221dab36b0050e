/*
 * Lets a record accept, add and list child Realm objects.
 */
package com.quabezo.models.realm.premium;

import io.realm.RealmObject;

import java.util.List;

public interface HasChildren {
  boolean acceptChild(int category, int type);

  void addChild(RealmObject child);

  List<? extends RealmObject> getChildren();
}

/*
 * Exposes the integer id of an implementing record.
 */
package com.quabezo.models.realm.premium;

public interface HasId {
  int getId();
}

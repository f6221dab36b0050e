/*
 * Exposes the RealmUser linked to an implementing record.
 */
package com.quabezo.models.realm.premium;

public interface HasUser {
  RealmUser getUser();
}

/*
 * Realm record that stores the id of one item marked as read. Because the id is the primary key,
 * Realm keeps at most one row per id. TO_ID turns a list of records back into plain ids. All reads
 * and writes go through realmGet$ and realmSet$ so a Realm proxy subclass can override them.
 */
package com.quabezo.models.realm;

import com.google.common.base.Function;

import io.realm.ReadRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/** Model for our local database. Handles which items have been marked as read by the user. */
public class Read extends RealmObject implements ReadRealmProxyInterface {
  /**
   * Null-safe, so a null record maps to a null id.
   */
  public static final Function<Read, Integer> TO_ID =
      new Function<Read, Integer>() {
        @Override
        public Integer apply(Read input) {
          return input == null ? null : input.realmGet$mId();
        }
      };
  @PrimaryKey private int mId;

  /**
   * Realm needs this no-argument constructor. It attaches proxy instances to their context before
   * use.
   */
  public Read() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public Read(int id) {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Set through the accessor so that a proxy instance writes to its Realm row.
    realmSet$mId(id);
  }

  public int getId() {
    return realmGet$mId();
  }

  public void setId(int id) {
    realmSet$mId(id);
  }

  @Override
  public int realmGet$mId() {
    return mId;
  }

  @Override
  public void realmSet$mId(int mId) {
    this.mId = mId;
  }
}

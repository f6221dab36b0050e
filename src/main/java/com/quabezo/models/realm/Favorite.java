/*
 * Realm record of one favorite game on one machine, stored under a primary key built as
 * "gameId|machineId". Guava functions convert between Favorite, its key, an IntPair of game and
 * machine ids, and a Game with its selected machine. Every field read and write goes through the
 * realmGet$ and realmSet$ accessors so a Realm proxy subclass can override them to reach the
 * database.
 */
package com.quabezo.models.realm;

import com.google.common.base.Function;
import com.quabezo.models.api.games.Game;
import com.quabezo.util.IntPair;

import io.realm.FavoriteRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Favorite extends RealmObject implements FavoriteRealmProxyInterface {
  /**
   * Null-safe, so a null Favorite maps to a null key.
   */
  public static final Function<Favorite, String> TO_KEY =
      new Function<Favorite, String>() {

        @Override
        public String apply(Favorite input) {
          return input == null ? null : input.realmGet$mKey();
        }
      };
  /**
   * Puts the game id in first and the machine id in second. FROM_INT_PAIR reads them back in the
   * same order, so a round trip keeps both ids.
   */
  public static final Function<Favorite, IntPair> TO_INT_PAIR =
      new Function<Favorite, IntPair>() {

        @Override
        public IntPair apply(Favorite input) {
          return input == null
              ? null
              : new IntPair(input.realmGet$mGameId(), input.realmGet$mMachineId());
        }
      };
  public static final Function<IntPair, Favorite> FROM_INT_PAIR =
      new Function<IntPair, Favorite>() {

        @Override
        public Favorite apply(IntPair input) {
          return input == null ? null : new Favorite(input.first, input.second);
        }
      };
  /**
   * Uses the game's currently selected machine, so the same game on another machine yields a
   * different key.
   */
  public static final Function<Game, Favorite> FROM_GAME =
      new Function<Game, Favorite>() {

        @Override
        public Favorite apply(Game input) {
          return input == null
              ? null
              : new Favorite(input.getId(), input.getSelectedMachine());
        }
      };
  /**
   * Only the two-argument constructor derives this from the ids. The no-argument constructor
   * leaves it null until setKey is called.
   */
  @PrimaryKey private String mKey;
  private int mGameId;
  private int mMachineId;

  public Favorite() {
    // Attaches the instance to its Realm context when it is a proxy, before any accessor is used.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public Favorite(int gameId, int machineId) {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$mGameId(gameId);
    realmSet$mMachineId(machineId);
    // Built after both ids are set, so game 12 on machine 3 gives the key "12|3".
    realmSet$mKey(realmGet$mGameId() + "|" + realmGet$mMachineId());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Favorite favorite = (Favorite) o;

    // Compares only the two ids and ignores the key, so a record whose key was changed through
    // setKey still equals one with the same ids.
    return realmGet$mGameId() == favorite.realmGet$mGameId()
        && realmGet$mMachineId() == favorite.realmGet$mMachineId();
  }

  public int getGameId() {
    return realmGet$mGameId();
  }

  public String getKey() {
    return realmGet$mKey();
  }

  public int getMachineId() {
    return realmGet$mMachineId();
  }

  @Override
  public int hashCode() {
    int result = realmGet$mGameId();
    // Consistent with equals because it uses the same two ids. Game 12 and machine 3 give 31*12+3
    // = 375.
    result = 31 * result + realmGet$mMachineId();
    return result;
  }

  /**
   * Does not recompute the key, so changing the game or machine id leaves the stored key
   * describing the old pair until setKey is called.
   */
  public void setGameId(int gameId) {
    realmSet$mGameId(gameId);
  }

  public void setKey(String key) {
    realmSet$mKey(key);
  }

  public void setMachineId(int machineId) {
    realmSet$mMachineId(machineId);
  }

  @Override
  public int realmGet$mGameId() {
    return mGameId;
  }

  @Override
  public String realmGet$mKey() {
    return mKey;
  }

  @Override
  public int realmGet$mMachineId() {
    return mMachineId;
  }

  @Override
  public void realmSet$mGameId(int mGameId) {
    this.mGameId = mGameId;
  }

  @Override
  public void realmSet$mKey(String mKey) {
    this.mKey = mKey;
  }

  @Override
  public void realmSet$mMachineId(int mMachineId) {
    this.mMachineId = mMachineId;
  }
}

// Stands for the interface Realm's annotation processor generates for com.quabezo.models.realm.Favorite.
package io.realm;


public interface FavoriteRealmProxyInterface {
    int realmGet$mGameId();
    String realmGet$mKey();
    int realmGet$mMachineId();
    void realmSet$mGameId(int mGameId);
    void realmSet$mKey(String mKey);
    void realmSet$mMachineId(int mMachineId);
}

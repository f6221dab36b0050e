// Stands for the interface Realm's annotation processor generates for com.quabezo.models.realm.Read.
package io.realm;


public interface ReadRealmProxyInterface {
    int realmGet$mId();
    void realmSet$mId(int mId);
}

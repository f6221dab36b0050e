// Stands for the interface Realm's annotation processor generates for com.quabezo.models.realm.premium.RealmUser.
package io.realm;


public interface com_quabezo_models_realm_premium_RealmUserRealmProxyInterface {
    String realmGet$mAlias();
    int realmGet$mId();
    void realmSet$mAlias(String mAlias);
    void realmSet$mId(int mId);
}

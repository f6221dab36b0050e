// Stands for the interface Realm's annotation processor generates for com.quabezo.models.realm.history.HistoryBean.
package io.realm;


/**
 * Reads and writes each stored field of a history entry through a realmGet$/realmSet$ pair named
 * after the field; category, id and type are ints and the rest are strings, so genres, machines
 * and the publish date are held as plain text.
 */
public interface com_quabezo_models_realm_history_HistoryBeanRealmProxyInterface {
    int realmGet$mCategory();
    String realmGet$mCoverUrl();
    String realmGet$mGenres();
    int realmGet$mId();
    String realmGet$mImageUrl();
    String realmGet$mMachines();
    String realmGet$mPublishDate();
    String realmGet$mTitle();
    int realmGet$mType();
    void realmSet$mCategory(int mCategory);
    void realmSet$mCoverUrl(String mCoverUrl);
    void realmSet$mGenres(String mGenres);
    void realmSet$mId(int mId);
    void realmSet$mImageUrl(String mImageUrl);
    void realmSet$mMachines(String mMachines);
    void realmSet$mPublishDate(String mPublishDate);
    void realmSet$mTitle(String mTitle);
    void realmSet$mType(int mType);
}

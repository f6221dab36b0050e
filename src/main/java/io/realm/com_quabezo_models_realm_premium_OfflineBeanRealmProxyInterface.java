// Stands for the interface Realm's annotation processor generates for com.quabezo.models.realm.premium.OfflineBean.
package io.realm;

import com.quabezo.models.realm.premium.content.RealmArticleCover;
import com.quabezo.models.realm.premium.content.RealmFolder;
import com.quabezo.models.realm.premium.content.RealmNews;
import com.quabezo.models.realm.premium.content.RealmPreview;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.realm.premium.content.RealmWiki;

/**
 * Reads and writes each stored field of an offline-saved content through a realmGet$/realmSet$
 * pair named after the field.
 */
public interface com_quabezo_models_realm_premium_OfflineBeanRealmProxyInterface {
    /**
     * The content itself sits in linked objects (article cover, folder, news, preview, video and
     * wiki, plus the user), and each link has its own getter and setter.
     */
    RealmArticleCover realmGet$mArticleCover();
    int realmGet$mCategory();
    RealmFolder realmGet$mFolder();
    int realmGet$mId();
    RealmNews realmGet$mNews();
    RealmPreview realmGet$mPreview();
    /**
     * Besides the links, the entry holds its id, title, category and type, a status int, a long
     * timestamp and a show-in-list flag, each with a matching setter.
     */
    boolean realmGet$mShowInList();
    int realmGet$mStatus();
    long realmGet$mTimestamp();
    String realmGet$mTitle();
    int realmGet$mType();
    RealmUser realmGet$mUser();
    RealmVideo realmGet$mVideo();
    RealmWiki realmGet$mWiki();
    void realmSet$mArticleCover(RealmArticleCover mArticleCover);
    void realmSet$mCategory(int mCategory);
    void realmSet$mFolder(RealmFolder mFolder);
    void realmSet$mId(int mId);
    void realmSet$mNews(RealmNews mNews);
    void realmSet$mPreview(RealmPreview mPreview);
    void realmSet$mShowInList(boolean mShowInList);
    void realmSet$mStatus(int mStatus);
    void realmSet$mTimestamp(long mTimestamp);
    void realmSet$mTitle(String mTitle);
    void realmSet$mType(int mType);
    void realmSet$mUser(RealmUser mUser);
    void realmSet$mVideo(RealmVideo mVideo);
    void realmSet$mWiki(RealmWiki mWiki);
}

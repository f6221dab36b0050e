/*
 * Tracks one piece of content saved for offline use: its identity, a download status, a timestamp,
 * a list-visibility flag, a linked user and a link to the stored content. getBean, setBean and
 * toContentBean each use one of the six content relations, chosen by category first and otherwise
 * by type, so the three switches must stay in step. New records built from a JVBean.BeanInfo start
 * as PENDING and visible. toContentBean turns the stored content back into a JVContentBean through
 * the matching content class's wrapper.
 */
package com.quabezo.models.realm.premium;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.realm.premium.content.RealmArticleCover;
import com.quabezo.models.realm.premium.content.RealmFolder;
import com.quabezo.models.realm.premium.content.RealmNews;
import com.quabezo.models.realm.premium.content.RealmPreview;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.realm.premium.content.RealmWiki;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_quabezo_models_realm_premium_OfflineBeanRealmProxyInterface;

import org.threeten.bp.OffsetDateTime;

public class OfflineBean extends RealmObject
    implements com_quabezo_models_realm_premium_OfflineBeanRealmProxyInterface {

  /**
   * Guava Function yielding the record id boxed as Integer, or null for a null record.
   */
  public static final Function<OfflineBean, Integer> TO_ID =
      new Function<OfflineBean, Integer>() {
        @Override
        public Integer apply(OfflineBean input) {
          return input == null ? null : input.getId();
        }
      };

  /**
   * Like TO_ID, but yields the download status.
   */
  public static final Function<OfflineBean, Integer> TO_STATUS =
      new Function<OfflineBean, Integer>() {
        @Override
        public Integer apply(OfflineBean input) {
          return input == null ? null : input.getStatus();
        }
      };

  /**
   * Download states held in mStatus; the BeanInfo constructor starts a record at PENDING.
   */
  public static final int NOT_DOWNLOADED = -1;
  public static final int PENDING = 0;
  public static final int SUCCESS = 1;
  public static final int ERROR = 2;

  /**
   * Marker placed on the status field, its getter and the setter parameter to flag that they hold
   * one of the constants above.
   */
  public @interface Status {
  }

  @PrimaryKey private int mId;

  @Status private int mStatus;

  private int mCategory;

  private int mType;

  /**
   * Publish time in epoch milliseconds; it is 0 when no date was given.
   */
  private long mTimestamp;

  private String mTitle;

  /**
   * Starts true for records built from a BeanInfo.
   */
  private boolean mShowInList;

  private RealmUser mUser;

  /**
   * Content relations; getBean returns the one matching the record's category and type.
   */
  private RealmFolder mFolder;
  private RealmNews mNews;
  private RealmPreview mPreview;
  private RealmVideo mVideo;
  private RealmWiki mWiki;
  private RealmArticleCover mArticleCover;

  public int getId() {
    return realmGet$mId();
  }

  @Status
  public int getStatus() {
    return realmGet$mStatus();
  }

  public int getCategory() {
    return realmGet$mCategory();
  }

  public int getType() {
    return realmGet$mType();
  }

  public long getTimestamp() {
    return realmGet$mTimestamp();
  }

  public String getTitle() {
    return realmGet$mTitle();
  }

  public boolean isShowInList() {
    return realmGet$mShowInList();
  }

  public RealmUser getUser() {
    return realmGet$mUser();
  }

  public RealmFolder getFolder() {
    return realmGet$mFolder();
  }

  public RealmNews getNews() {
    return realmGet$mNews();
  }

  public RealmPreview getPreview() {
    return realmGet$mPreview();
  }

  public RealmVideo getVideo() {
    return realmGet$mVideo();
  }

  public RealmWiki getWiki() {
    return realmGet$mWiki();
  }

  public RealmArticleCover getArticleCover() {
    return realmGet$mArticleCover();
  }

  public void setId(int id) {
    realmSet$mId(id);
  }

  public void setStatus(@Status int status) {
    realmSet$mStatus(status);
  }

  public void setCategory(int category) {
    realmSet$mCategory(category);
  }

  public void setType(int type) {
    realmSet$mType(type);
  }

  public void setTimestamp(long timestamp) {
    realmSet$mTimestamp(timestamp);
  }

  public void setTitle(String title) {
    realmSet$mTitle(title);
  }

  public void setShowInList(boolean showInList) {
    realmSet$mShowInList(showInList);
  }

  public void setUser(RealmUser user) {
    realmSet$mUser(user);
  }

  public void setFolder(RealmFolder folder) {
    realmSet$mFolder(folder);
  }

  public void setNews(RealmNews news) {
    realmSet$mNews(news);
  }

  public void setPreview(RealmPreview preview) {
    realmSet$mPreview(preview);
  }

  public void setVideo(RealmVideo video) {
    realmSet$mVideo(video);
  }

  public void setWiki(RealmWiki wiki) {
    realmSet$mWiki(wiki);
  }

  public void setArticleCover(RealmArticleCover articleCover) {
    realmSet$mArticleCover(articleCover);
  }

  /**
   * Converts through the instant, so the offset does not change the stored value: a time one
   * second past the epoch stores 1000 whatever its offset. A null date stores 0, the same as the
   * field's default.
   */
  public void setPublishDate(OffsetDateTime publishDate) {
    setTimestamp(publishDate == null ? 0 : publishDate.toInstant().toEpochMilli());
  }

  /**
   * Category 13 reads the video relation and 50 the news relation. For other categories, types 56,
   * 57, 76 and 77 all share the article-cover relation. An unlisted type gives null.
   */
  public RealmObject getBean() {
    switch (getCategory()) {
      case 13:
        return getVideo();
      case 50:
        return getNews();
      default:
        // every other category is resolved by its type
        switch (getType()) {
          case 56:
          case 57:
            return getArticleCover();
          case 53:
          case 67:
            return getFolder();
          case 55:
            return getPreview();
          case 76:
          case 77:
            return getArticleCover();
          case 74:
          case 104:
            return getWiki();
        }
    }
    return null;
  }

  /**
   * Category and type must already be set, because this dispatches on them just as getBean does.
   * The bean must have the class for that relation or the cast throws ClassCastException. An
   * unlisted type stores nothing.
   */
  public void setBean(RealmObject bean) {
    switch (getCategory()) {
      case 13:
        setVideo((RealmVideo) bean);
        break;
      case 50:
        setNews((RealmNews) bean);
        break;
      default:
        switch (getType()) {
          case 56:
          case 57:
            setArticleCover((RealmArticleCover) bean);
            break;
          case 53:
          case 67:
            setFolder((RealmFolder) bean);
            break;
          case 55:
            setPreview((RealmPreview) bean);
            break;
          case 76:
          case 77:
            setArticleCover((RealmArticleCover) bean);
            break;
          case 74:
          case 104:
            setWiki((RealmWiki) bean);
            break;
        }
    }
  }

  /**
   * Uses the same dispatch as getBean, but splits the shared article-cover relation into four
   * wrappers by type. useImageSynthese goes to every wrapper except the video one. An unlisted
   * type returns null, and a wrapper receives null content when its relation was never set.
   */
  public JVContentBean toContentBean(Context context, boolean useImageSynthese) {
    switch (getCategory()) {
      case 13:
        return new RealmVideo.Wrapper(context, getVideo());
      case 50:
        return new RealmNews.Wrapper(context, getNews(), useImageSynthese);
      default:
        switch (getType()) {
          case 56:
            return new RealmArticleCover.TestWrapper(
                context, getArticleCover(), useImageSynthese);
          case 57:
            return new RealmArticleCover.LogbookWrapper(
                context, getArticleCover(), useImageSynthese);
          case 53:
          case 67:
            return new RealmFolder.Wrapper(context, getFolder(), useImageSynthese);
          case 55:
            return new RealmPreview.Wrapper(context, getPreview(), useImageSynthese);
          case 76:
            return new RealmArticleCover.TestHightechWrapper(
                context, getArticleCover(), useImageSynthese);
          case 77:
            return new RealmArticleCover.GuideWrapper(
                context, getArticleCover(), useImageSynthese);
          case 74:
          case 104:
            return new RealmWiki.Wrapper(context, getWiki(), useImageSynthese);
        }
    }
    return null;
  }

  public OfflineBean() {
    // Realm proxies need their object context before use
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Builds a PENDING, visible record from a BeanInfo; user, timestamp and content relations stay
   * at their defaults until set.
   */
  public OfflineBean(@NonNull JVBean.BeanInfo beanInfo) {
    // Injection must come before the setters below, so a proxy instance has its context when they
    // run.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    setCategory(beanInfo.getCategory());
    setType(beanInfo.getType());
    setId(beanInfo.getId());
    setTitle(beanInfo.getTitle());
    setStatus(PENDING);
    setShowInList(true);
  }

  /**
   * Realm's proxy subclass overrides these accessors for managed instances, while unmanaged
   * instances read and write the plain fields.
   */
  @Override
  public RealmArticleCover realmGet$mArticleCover() {
    return mArticleCover;
  }

  @Override
  public int realmGet$mCategory() {
    return mCategory;
  }

  @Override
  public RealmFolder realmGet$mFolder() {
    return mFolder;
  }

  @Override
  public int realmGet$mId() {
    return mId;
  }

  @Override
  public RealmNews realmGet$mNews() {
    return mNews;
  }

  @Override
  public RealmPreview realmGet$mPreview() {
    return mPreview;
  }

  @Override
  public boolean realmGet$mShowInList() {
    return mShowInList;
  }

  @Override
  public int realmGet$mStatus() {
    return mStatus;
  }

  @Override
  public long realmGet$mTimestamp() {
    return mTimestamp;
  }

  @Override
  public String realmGet$mTitle() {
    return mTitle;
  }

  @Override
  public int realmGet$mType() {
    return mType;
  }

  @Override
  public RealmUser realmGet$mUser() {
    return mUser;
  }

  @Override
  public RealmVideo realmGet$mVideo() {
    return mVideo;
  }

  @Override
  public RealmWiki realmGet$mWiki() {
    return mWiki;
  }

  @Override
  public void realmSet$mArticleCover(RealmArticleCover mArticleCover) {
    this.mArticleCover = mArticleCover;
  }

  @Override
  public void realmSet$mCategory(int mCategory) {
    this.mCategory = mCategory;
  }

  @Override
  public void realmSet$mFolder(RealmFolder mFolder) {
    this.mFolder = mFolder;
  }

  @Override
  public void realmSet$mId(int mId) {
    this.mId = mId;
  }

  @Override
  public void realmSet$mNews(RealmNews mNews) {
    this.mNews = mNews;
  }

  @Override
  public void realmSet$mPreview(RealmPreview mPreview) {
    this.mPreview = mPreview;
  }

  @Override
  public void realmSet$mShowInList(boolean mShowInList) {
    this.mShowInList = mShowInList;
  }

  @Override
  public void realmSet$mStatus(int mStatus) {
    this.mStatus = mStatus;
  }

  @Override
  public void realmSet$mTimestamp(long mTimestamp) {
    this.mTimestamp = mTimestamp;
  }

  @Override
  public void realmSet$mTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  @Override
  public void realmSet$mType(int mType) {
    this.mType = mType;
  }

  @Override
  public void realmSet$mUser(RealmUser mUser) {
    this.mUser = mUser;
  }

  @Override
  public void realmSet$mVideo(RealmVideo mVideo) {
    this.mVideo = mVideo;
  }

  @Override
  public void realmSet$mWiki(RealmWiki mWiki) {
    this.mWiki = mWiki;
  }
}

/*
 * Stores one history entry as a flat Realm record and converts between it and the app's API beans.
 * The HistoryBean(JVBean) constructor copies id, category, type, title and machines from any bean.
 * It then copies image and publish date from a content bean, or image, cover and genres from a
 * game. List fields are flattened to strings joined with ",,,". TO_BEAN goes the other way:
 * game-category records become a GameWrapper, and every other record goes through toContentBean,
 * which picks a concrete bean class from category and type.
 */
package com.quabezo.models.realm.history;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.articles.GuideHighTech;
import com.quabezo.models.api.articles.LogBook;
import com.quabezo.models.api.articles.Preview;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.articles.TestHighTech;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.util.premium.PremiumUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_quabezo_models_realm_history_HistoryBeanRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import app.support.FrenchDateUtils;

import arrays.StringArrays;

public class HistoryBean extends RealmObject
    implements com_quabezo_models_realm_history_HistoryBeanRealmProxyInterface {

  /**
   * Rebuilds a Game from a stored record by writing Game's fields directly. The publish date is
   * not carried over, and a null machines or genres string leaves Game's own value in place.
   */
  public static class GameWrapper extends Game {

    public GameWrapper(HistoryBean bean) {
      mId = bean.getId();
      mCategory = bean.getCategory();
      mType = bean.getType();
      mTitle = bean.getTitle();
      mImageUrl = bean.getImageUrl();
      mCoverUrl = bean.getCoverUrl();

      if (bean.getMachines() != null) {
        // Reverses the ",,," join done in the constructor: a stored "X,,,Y" splits into two
        // pieces, and each is passed through PremiumUtils.digitsParser.
        mMachines = StringArrays.mapArray(bean.getMachines().split(",,,"), PremiumUtils.digitsParser);
      }
      if (bean.getGenres() != null) {
        mGenres = StringArrays.mapArray(bean.getGenres().split(",,,"), PremiumUtils.digitsParser);
      }
    }

  }

  /**
   * Guava Function mapping a record back to a bean. A null record gives null, and a non-game
   * record also gives null when toContentBean has no class for its category and type.
   */
  public static final Function<HistoryBean, JVBean> TO_BEAN = new Function<HistoryBean, JVBean>() {
    @Override
    public JVBean apply(HistoryBean input) {
      if (input == null) return null;
      // category 8: game
      if (input.getCategory() == Game.CATEGORY_ID) {
        return new GameWrapper(input);
      }
      return input.toContentBean();
    }
  };

  /**
   * Primary key: Realm keeps at most one history record per id.
   */
  @PrimaryKey private int mId;

  private int mCategory;

  private int mType;

  /**
   * Machine and genre lists are stored as one string joined with ",,," and split again on read.
   */
  private String mMachines;

  private String mTitle;

  /**
   * Kept as text, written with FrenchDateUtils.formatIsoDateTime and read back with
   * FrenchDateUtils.parseOffsetDateTime.
   */
  private String mPublishDate;

  private String mImageUrl;

  private String mCoverUrl;

  private String mGenres;

  /**
   * Getters and setters go through the realmGet$/realmSet$ accessors rather than the fields, so a
   * managed instance reads and writes through Realm's proxy.
   */
  public int getCategory() {
    return realmGet$mCategory();
  }

  public String getCoverUrl() {
    return realmGet$mCoverUrl();
  }

  public String getGenres() {
    return realmGet$mGenres();
  }

  public int getId() {
    return realmGet$mId();
  }

  public String getImageUrl() {
    return realmGet$mImageUrl();
  }

  public String getMachines() {
    return realmGet$mMachines();
  }

  public String getPublishDate() {
    return realmGet$mPublishDate();
  }

  public String getTitle() {
    return realmGet$mTitle();
  }

  public int getType() {
    return realmGet$mType();
  }

  public void setCategory(int category) {
    realmSet$mCategory(category);
  }

  public void setCoverUrl(String coverUrl) {
    realmSet$mCoverUrl(coverUrl);
  }

  public void setGenres(String genres) {
    realmSet$mGenres(genres);
  }

  public void setId(int id) {
    realmSet$mId(id);
  }

  public void setImageUrl(String imageUrl) {
    realmSet$mImageUrl(imageUrl);
  }

  public void setMachines(String machines) {
    realmSet$mMachines(machines);
  }

  public void setPublishDate(String publishDate) {
    realmSet$mPublishDate(publishDate);
  }

  public void setTitle(String title) {
    realmSet$mTitle(title);
  }

  public void setType(int type) {
    realmSet$mType(type);
  }

  /**
   * Returns null for any category other than video, news and 51, and for a category-51 type not
   * listed below, so callers must handle null. Both folder type ids produce a Folder, and both
   * wiki ids produce a Wiki. Cover URL and genres are not copied.
   */
  public JVContentBean toContentBean() {

    JVContentBean bean = null;

    switch (realmGet$mCategory()) {
      case Video.CATEGORY_ID:
        bean = new Video();
        break;
      case News.CATEGORY_ID:
        bean = new News();
        break;
      case 51:
        switch (realmGet$mType()) {
          case Folder.TYPE_ID:
            bean = new Folder();
            break;
          case Folder.TYPE_PAGE_ID:
            bean = new Folder();
            break;
          case Preview.TYPE_ID:
            bean = new Preview();
            break;
          case Test.TYPE_ID:
            bean = new Test();
            break;
          case TestHighTech.TYPE_ID:
            bean = new TestHighTech();
            break;
          case GuideHighTech.TYPE_ID:
            bean = new GuideHighTech();
            break;
          case LogBook.TYPE_ID:
            bean = new LogBook();
            break;
          case Wiki.WIKI_PAGE_TYPE_ID:
          case Wiki.WIKI_TYPE_ID:
            bean = new Wiki();
            break;
        }
        break;
    }

    if (bean == null) return null;

    bean.setId(getId());
    bean.setCategory(getCategory());
    bean.setType(getType());
    bean.setTitle(getTitle());
    bean.setImageUrl(getImageUrl());
    if (getPublishDate() != null) {
      bean.setPublishDate(FrenchDateUtils.parseOffsetDateTime(getPublishDate()));
    }
    if (getMachines() != null) {
      bean.setMachines(StringArrays.mapArray(getMachines().split(",,,"), PremiumUtils.digitsParser));
    }

    return bean;
  }

  /**
   * The date is stored as text so toContentBean can parse it back.
   */
  private void fillFromContentBean(@NonNull JVContentBean contentBean) {
    setImageUrl(contentBean.getImageUrl());
    if (contentBean.getPublishDate() != null) {
      setPublishDate(FrenchDateUtils.formatIsoDateTime(contentBean.getPublishDate()));
    }
  }

  /**
   * Unlike content beans, games keep their cover and genre list but no publish date.
   */
  private void fillFromGame(@NonNull Game game) {
    setImageUrl(game.getImageUrl());
    setCoverUrl(game.getCoverUrl());
    if (game.getGenres() != null) setGenres(TextUtils.join(",,,", game.getGenres()));
  }

  public HistoryBean() {
    // Realm proxies need their object context before use
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public HistoryBean(@NonNull JVBean bean) {
    // Injection must come before the setters below, because on a proxy instance they go through
    // that context.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    setId(bean.getId());
    setCategory(bean.getCategory());
    setType(bean.getType());

    if (bean.getMachines() != null) {
      setMachines(TextUtils.join(",,,", bean.getMachines()));
    }

    setTitle(bean.getTitle());

    // A bean that is neither a content bean nor a game keeps only id, category, type, title and
    // machines.
    if (bean instanceof JVContentBean) {
      fillFromContentBean((JVContentBean) bean);
    } else if (bean instanceof Game) {
      fillFromGame((Game) bean);
    }
  }

  /**
   * Realm's proxy subclass overrides these accessors so managed instances use the database, while
   * unmanaged instances use the plain fields.
   */
  @Override
  public int realmGet$mCategory() {
    return mCategory;
  }

  @Override
  public String realmGet$mCoverUrl() {
    return mCoverUrl;
  }

  @Override
  public String realmGet$mGenres() {
    return mGenres;
  }

  @Override
  public int realmGet$mId() {
    return mId;
  }

  @Override
  public String realmGet$mImageUrl() {
    return mImageUrl;
  }

  @Override
  public String realmGet$mMachines() {
    return mMachines;
  }

  @Override
  public String realmGet$mPublishDate() {
    return mPublishDate;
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
  public void realmSet$mCategory(int mCategory) {
    this.mCategory = mCategory;
  }

  @Override
  public void realmSet$mCoverUrl(String mCoverUrl) {
    this.mCoverUrl = mCoverUrl;
  }

  @Override
  public void realmSet$mGenres(String mGenres) {
    this.mGenres = mGenres;
  }

  @Override
  public void realmSet$mId(int mId) {
    this.mId = mId;
  }

  @Override
  public void realmSet$mImageUrl(String mImageUrl) {
    this.mImageUrl = mImageUrl;
  }

  @Override
  public void realmSet$mMachines(String mMachines) {
    this.mMachines = mMachines;
  }

  @Override
  public void realmSet$mPublishDate(String mPublishDate) {
    this.mPublishDate = mPublishDate;
  }

  @Override
  public void realmSet$mTitle(String mTitle) {
    this.mTitle = mTitle;
  }

  @Override
  public void realmSet$mType(int mType) {
    this.mType = mType;
  }
}

/*
 * Stores a user's id and alias in Realm, and Wrapper turns a stored record back into an API User.
 * The User constructor copies only id and alias. Wrapper sets the avatar from
 * PremiumDownloadManager.findOfflineUserFile, looked up by user id, instead of from a stored URL.
 * Wrapper passes through a Parcel using User's own Parcel constructor and writeToParcel.
 */
package com.quabezo.models.realm.premium;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quabezo.models.api.user.User;
import com.quabezo.util.premium.PremiumDownloadManager;

import io.realm.com_quabezo_models_realm_premium_RealmUserRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmUser extends RealmObject
    implements com_quabezo_models_realm_premium_RealmUserRealmProxyInterface {

  public static class Wrapper extends User {

    /**
     * Rebuilds a Wrapper, not a plain User, when read back from a Parcel.
     */
    public static final Parcelable.Creator<Wrapper> CREATOR =
        new Parcelable.Creator<Wrapper>() {
          @Override
          public Wrapper createFromParcel(Parcel source) {
            return new Wrapper(source);
          }

          @Override
          public Wrapper[] newArray(int size) {
            return new Wrapper[size];
          }
        };

    protected Wrapper(Parcel in) {
      super(in);
    }

    public Wrapper(Context context, RealmUser user) {
      mId = user.getId();
      mAlias = user.getAlias();
      mAvatarUrl = PremiumDownloadManager.findOfflineUserFile(context, user.getId());
    }

    @Override
    public int describeContents() {
      // Returns 0 because the parcel carries no file descriptors.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
    }
  }

  /**
   * Primary key: Realm keeps at most one user record per id.
   */
  @PrimaryKey private int mId;

  private String mAlias;

  public String getAlias() {
    return realmGet$mAlias();
  }

  public int getId() {
    return realmGet$mId();
  }

  public void setAlias(String alias) {
    realmSet$mAlias(alias);
  }

  public void setId(int id) {
    realmSet$mId(id);
  }

  public RealmUser() {
    // Realm proxies need their object context before use
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public RealmUser(User user) {
    // Injection must come before setId and setAlias, so a proxy instance has its context when they
    // run.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    setId(user.getId());
    setAlias(user.getAlias());
  }

  /**
   * Realm's proxy subclass overrides these accessors for managed instances; unmanaged instances
   * use the plain fields.
   */
  @Override
  public String realmGet$mAlias() {
    return mAlias;
  }

  @Override
  public int realmGet$mId() {
    return mId;
  }

  @Override
  public void realmSet$mAlias(String mAlias) {
    this.mAlias = mAlias;
  }

  @Override
  public void realmSet$mId(int mId) {
    this.mId = mId;
  }
}

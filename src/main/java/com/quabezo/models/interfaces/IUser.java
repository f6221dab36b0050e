package com.quabezo.models.interfaces;

import android.os.Parcelable;

import com.quabezo.models.api.user.User;

/**
 * Interface for anything that display an user bean (forum posts, wikis, gaming reviews...). Extends
 * Parcelable because we want those data objects to be parcelable.
 *
 */
public interface IUser extends Parcelable {

  /**
   * The user can be read and replaced through setUser, so these beans are mutable.
   */
  User getUser();

  void setUser(User user);
}

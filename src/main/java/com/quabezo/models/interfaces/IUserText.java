package com.quabezo.models.interfaces;

import org.threeten.bp.OffsetDateTime;

/**
 * Generic interface for anything that holds a user text, like forum topics and replies, wikis, user
 * reviews, conclusions... Contains common methods to access user information and text.
 *
 */
public interface IUserText extends IUser, IContent {

  /**
   * Shared key string for a user text id, available to every implementer.
   */
  String USER_TEXT_ID = "userTextId";

  int getId();

  OffsetDateTime getPublishDate();
}

package com.quabezo.models.interfaces;

import androidx.annotation.Nullable;

import com.google.common.base.Function;

/**
 * Interface for forum topics. Describes common methods to encapsulate all types of forum topic
 * beans.
 *
 */
public interface IForumTopic extends IUnique {

  /**
   * Maps a topic to its getId() for keyed lookups. A null topic gives a null key instead of
   * throwing.
   */
  Function<IForumTopic, Integer> TO_KEY_FUNCTION =
      new Function<IForumTopic, Integer>() {
        @Nullable
        @Override
        public Integer apply(@Nullable IForumTopic iForumTopic) {
          return iForumTopic == null ? null : iForumTopic.getId();
        }
      };

  int getForumId();

  @Override
  int getId();

  /**
   * Boxed, unlike getId(), so implementations may return null.
   */
  Integer getTopicId();

  String getTitle();
}

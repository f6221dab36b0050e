package com.quabezo.models.interfaces;

import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.news.News;

import java.util.List;

/**
 * Interface for anything related to news. Will have a list of related news {@link Content}, that in
 * turn are {@link News} related to this object.
 *
 */
public interface IRelatedNews extends IUnique {

  /**
   * Related news come wrapped in a Content of News, next to the integer machine list.
   */
  Content<News> getRelatedNews();

  List<Integer> getMachines();

  @Override
  int getId();
}

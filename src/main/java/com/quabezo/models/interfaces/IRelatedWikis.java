package com.quabezo.models.interfaces;

import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.wikis.Wiki;

import java.util.List;

/**
 * Interface for anything that has an associated wiki page.
 *
 */
public interface IRelatedWikis extends IUnique {

  /**
   * Related wikis come wrapped in a Content of Wiki, next to the integer machine list.
   */
  Content<Wiki> getRelatedWikis();

  List<Integer> getMachines();

  @Override
  int getId();

  String getTitle();
}

package com.quabezo.models.interfaces;

/** Interface for anything that display a content in html. */
public interface IHtmlContent extends IUnique {

  /**
   * Body as HTML markup, paired with a link URL for the same item.
   */
  String getContentHtml();

  String getLinkUrl();
}

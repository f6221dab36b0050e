/*
 * Interface for objects whose body is stored as HTML text.
 */
package com.quabezo.models.realm.premium.content;

public interface HasHtml {

    String getContentHtml();

    void setContentHtml(String contentHtml);

}

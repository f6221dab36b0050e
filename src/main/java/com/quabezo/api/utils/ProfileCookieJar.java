/*
 * Keeps cookies in memory per request host and cookie name, and ties the "coniunctio" cookie to
 * the logged-in profile of SessionManager. A cookie received from a response is stored and, if it
 * is that cookie, also copied to the profile. On later requests, the profile's copy is added when
 * the stored cookies for the host lack it. Access to the table is guarded by lock.
 */
package com.quabezo.api.utils;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Table;
import com.quabezo.models.api.user.UserProfile;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import session.SessionManager;

public class ProfileCookieJar implements CookieJar {
  private static final Predicate<Cookie> sessionCookiePredicate =
      new Predicate<Cookie>() {
        @Override
        public boolean apply(Cookie cookie) {
          return cookie != null && "coniunctio".equals(cookie.name());
        }
      };

  private final Object lock = new Object();
  /**
   * Row is the host of the response that set the cookie, not the cookie's domain, so a cookie is
   * only offered back to that exact host.
   */
  private Table<String, String, Cookie> cookies = HashBasedTable.create();

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    List<Cookie> validCookies = new ArrayList<Cookie>();

    final long now = System.currentTimeMillis();
    synchronized (lock) {
      for (Cookie cookie : cookies.row(url.host()).values()) {
        // Expired cookies are skipped but never removed from the table.
        if (cookie != null && cookie.expiresAt() >= now) {
          validCookies.add(cookie);
        }
      }
    }

    SessionManager sessionManager = SessionManager.getInstance();
    UserProfile profile = sessionManager.getProfile();
    // The profile cookie is only added when no session cookie was found for the host, so a fresh
    // one from the table takes priority over it.
    if (!Iterables.any(validCookies, sessionCookiePredicate)
        && profile.isLoggedIn()
        && profile.getCookie() != null) {
      Cookie cookie = profile.getCookie();
      if (cookie.expiresAt() >= now && cookie.matches(url)) {
        validCookies.add(cookie);
      }
    }

    return validCookies;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> inCookies) {
    if (url == null || IterUtil.isEmpty(inCookies) || TextUtils.isEmpty(url.host())) {
      return;
    }

    for (Cookie cookie : inCookies) {
      if (!cookie.matches(url)) {
        continue;
      }

      synchronized (lock) {
        // A new cookie with the same host and name replaces the previous one.
        cookies.put(url.host(), cookie.name(), cookie);
      }

      if ("coniunctio".equals(cookie.name())) {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.getProfile().setCookie(cookie);
      }
    }
  }
}

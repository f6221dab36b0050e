/*
 * Keeps recent search history, most recent first and capped at historyLimit, mirrored in Realm
 * HistoryBean rows, plus a set of game suggestions received over EventBus. load must run before
 * addToHistory: it reads the limit from resources, moves any legacy "SEARCH_HISTORY" preference
 * into Realm, rebuilds history from Realm and posts the request for suggestions. onGamesReceived
 * accepts only the response that matches that request.
 */
package com.quabezo.api.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.history.HistoryBean;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.util.PreferencesManager;

public final class SuggestionsHelper {
  private static SuggestionsHelper instance;
  private static final Object lock = new Object();

  /**
   * Zero until load runs, so with that value every added bean is trimmed away at once and its row
   * deleted right after it is written.
   */
  private int historyLimit;
  /**
   * Ordered most recent first; replaced as a whole on each update and guarded by lock.
   */
  private Set<JVBean> history = new LinkedHashSet<>();
  private Set<Game> games = new LinkedHashSet<>();

  private SuggestionsHelper() {
    EventBus.getDefault().register(this);
  }

  public static synchronized SuggestionsHelper getInstance() {
    if (instance == null) {
      instance = new SuggestionsHelper();
    }

    return instance;
  }

  /**
   * A new event is built on each call, and matching responses rely on equals between two events
   * built the same way.
   */
  private JVActionEvent suggestionEvent() {
    return new JVActionEvent.Builder(16)
        .page(1)
        .perPage(5)
        .build();
  }

  /**
   * Moves the bean to the front, removing it first if present, then trims to the limit and
   * remembers the id of the dropped entry. With a limit of 3 and history [A, B, C], adding D gives
   * [D, A, B, C]; C is dropped and its Realm row is deleted after D is saved.
   */
  public void addToHistory(Realm realm, @NonNull final JVBean bean) {
    final int beanId;
    synchronized (lock) {
      List<JVBean> newHistory = Lists.newArrayList(history);
      newHistory.remove(bean);
      newHistory.add(0, bean);
      if (newHistory.size() > historyLimit) {
        beanId = newHistory.get(historyLimit).getId();
        newHistory = newHistory.subList(0, historyLimit);
      } else {
        // -1 marks that nothing was dropped, so the transaction skips the delete.
        beanId = -1;
      }

      history = Sets.newLinkedHashSet(newHistory);
    }

    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.copyToRealmOrUpdate(new HistoryBean(bean));

        if (beanId >= 0) {
          HistoryBean historyBean =
              realm.where(HistoryBean.class)
                  .equalTo("mId", beanId)
                  .findFirst();

          if (historyBean != null) {
            historyBean.deleteFromRealm();
          }
        }
      }
    });
  }

  public synchronized void clearHistory(Realm realm) {
    synchronized (lock) {
      history.clear();
    }
    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.where(HistoryBean.class)
            .findAll()
            .deleteAllFromRealm();
      }
    });
  }

  /**
   * Returns an immutable snapshot; if copying fails, the history is cleared after logging and that
   * empty set is returned.
   */
  public Set<JVBean> getHistory() {
    try {
      synchronized (lock) {
        return ImmutableSet.copyOf(history);
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log(e.getMessage());
      history.clear();
      return history;
    }
  }

  /**
   * Returns the current set itself. It starts empty and is replaced whole when suggestions arrive,
   * never edited in place.
   */
  public Set<Game> getGames() {
    return games;
  }

  public boolean hasHistory() {
    synchronized (lock) {
      return !IterUtil.isEmpty(history);
    }
  }

  public void load(Context context, final Realm realm) {
    final Resources res = context.getResources();
    historyLimit = res.getInteger(R.integer.max_history_items);

    PreferencesManager settings = PreferencesManager.getInstance(context);

    if (settings.contains("SEARCH_HISTORY")) {
      final Type List_JVBEAN =
          new TypeToken<ArrayList<JVBean>>(){}.getType();
      final List<JVBean> savedHistory =
          (List<JVBean>) settings.getObject("SEARCH_HISTORY", List_JVBEAN);

      settings.remove("SEARCH_HISTORY");

      if (!IterUtil.isEmpty(savedHistory)) {
        realm.executeTransaction(new Realm.Transaction() {
          @Override
          public void execute(Realm realm) {
            for (JVBean bean : savedHistory) {
              realm.copyToRealmOrUpdate(new HistoryBean(bean));
            }
          }
        });
      }
    }

    synchronized (lock) {
      RealmResults<HistoryBean> beans =
          realm.where(HistoryBean.class).findAll();
      // Replaces rather than merges the in-memory history, keeping the order in which Realm
      // returns the rows.
      history = new LinkedHashSet<>(
          Collections2.transform(beans, HistoryBean.TO_BEAN)
      );
    }

    // Asks for the first page of five suggestions; the answer arrives through onGamesReceived.
    EventBus.getDefault().post(suggestionEvent());
  }

  @Subscribe
  public void onGamesReceived(Content<Game> content) {
    // Content for other requests is ignored, and null data keeps the previous games.
    if (suggestionEvent().equals(content.getActionEvent())) {
      if (content.getData() != null) {
        games = ImmutableSet.copyOf(content.getData());
      }
    }
  }
}

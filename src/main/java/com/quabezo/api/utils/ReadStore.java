/*
 * Tracks which content ids have been read, in a process-wide singleton backed by Realm Read rows.
 * load must run first: it moves ids kept under the legacy "READ_BEANS" preference into Realm, then
 * fills the in-memory set from Realm. Lookups and markRead then work on that set under lock.
 */
package com.quabezo.api.utils;

import android.content.Context;

import androidx.collection.ArraySet;

import com.google.common.collect.Collections2;
import com.google.common.reflect.TypeToken;
import com.quabezo.models.realm.Read;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.Set;

import app.util.PreferencesManager;

public final class ReadStore {
  private static ReadStore instance;
  private static final Object lock = new Object();

  /**
   * Guarded by lock; read through a copy so callers cannot change it.
   */
  private Set<Integer> readIds = new ArraySet<>();

  private ReadStore() {
  }

  public static synchronized ReadStore getInstance() {
    if (instance == null) {
      instance = new ReadStore();
    }

    return instance;
  }

  /**
   * @return a COPY of current readIds;
   */
  public Set<Integer> getReadIds() {
    synchronized (lock) {
      return new ArraySet<>(readIds);
    }
  }

  public boolean isRead(int id) {
    synchronized (lock) {
      return readIds.contains(id);
    }
  }

  public void load(Context context, final Realm realm) {
    PreferencesManager settings = PreferencesManager.getInstance(context);

    if (settings.contains("READ_BEANS")) {
      final Type SET_INTEGER =
          new TypeToken<Set<Integer>>(){}.getType();
      final Set<Integer> ids = (Set<Integer>) settings.getObject("READ_BEANS", SET_INTEGER);
      // The key is removed right after reading, so the migration runs at most once per install.
      settings.remove("READ_BEANS");

      if (!IterUtil.isEmpty(ids)) {
        realm.executeTransaction(new Realm.Transaction() {
          @Override
          public void execute(Realm realm) {
            for (int id : ids) {
              realm.copyToRealmOrUpdate(new Read(id));
            }
          }
        });
      }
    }

    RealmResults<Read> reads = realm.where(Read.class).findAll();
    synchronized (lock) {
      // addAll merges with ids already in memory rather than replacing them, so ids marked before
      // load are kept.
      readIds.addAll(Collections2.transform(reads, Read.TO_ID));
    }
  }

  /**
   * Returns true only when the id was not yet in memory. The Realm write is queued every time, and
   * copyToRealmOrUpdate makes repeating it harmless.
   */
  public boolean markRead(final Realm realm, final int id) {
    synchronized (lock) {
      boolean added = readIds.add(id);

      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          realm.copyToRealmOrUpdate(new Read(id));
        }
      });

      return added;
    }
  }
}

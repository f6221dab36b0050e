// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/** One handle on the shared in-memory store. */
public class Realm implements Closeable {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a separate handle with its own closed flag. Realm instead hands back the
        // thread's cached instance and counts references, so one close does not end other handles.
        return new Realm(defaultConfiguration);
    }

    /**
     * No null check here. Realm throws IllegalArgumentException for a null configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void close() {
        if (inTransaction) cancelTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        MemoryStore.begin();
        inTransaction = true;
    }

    /**
     * This stub doesn't check that the handle is still open before committing. Realm throws
     * IllegalStateException on a closed instance.
     */
    public void commitTransaction() {
        inTransaction = false;
        MemoryStore.commit();
    }

    public void cancelTransaction() {
        inTransaction = false;
        MemoryStore.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        if (inTransaction) commitTransaction();
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /** Runs on a later turn of the caller's looper (or a new thread without one), then reports back. */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        final boolean[] cancelled = {false};
        Runnable work = () -> {
            if (cancelled[0]) return;
            Realm bg = new Realm(configuration);
            Throwable failure = null;
            try {
                bg.executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            } finally {
                bg.close();
            }
            if (cancelled[0]) return;
            if (failure == null) {
                if (onSuccess != null) onSuccess.onSuccess();
            } else if (onError != null) {
                onError.onError(failure);
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            // The transaction itself runs later on the caller's own thread. Realm runs it on a
            // background thread and only posts the callbacks back.
            new Handler(looper).post(work);
        } else {
            // Callbacks are still delivered here, on the new thread. Realm throws
            // IllegalStateException when callbacks are passed on a thread without a looper.
            new Thread(work, "realm-async").start();
        }
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        MemoryStore.checkInTransaction();
        return (E) MemoryStore.copyIn(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        MemoryStore.checkInTransaction();
        return (E) MemoryStore.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E object : objects) out.add(copyToRealmOrUpdate(object));
        return out;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    /** Like copyToRealmOrUpdate, but a class without a primary key is simply added. */
    public void insertOrUpdate(RealmModel object) {
        MemoryStore.checkInTransaction();
        MemoryStore.copyIn(object, object != null && MemoryStore.hasPrimaryKey(object.getClass()), new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) MemoryStore.copyOut(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) out.add((E) MemoryStore.copyOut(object, done));
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        MemoryStore.checkInTransaction();
        for (Object row : MemoryStore.all(clazz)) {
            MemoryStore.delete(row);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}

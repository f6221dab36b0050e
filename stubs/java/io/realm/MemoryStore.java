// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/** The process-wide tables of the in-memory Realm, one list of managed objects per class. */
final class MemoryStore {
    static final ReentrantLock WRITE = new ReentrantLock();
    /**
     * Every Realm instance shares these tables, whatever its configuration, and nothing reaches
     * disk, so the data ends with the process. Realm keeps each configuration's data apart, in a
     * file unless the configuration is set to stay in memory.
     */
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private static final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final List<Watch> watches = new ArrayList<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    private static long version;
    // taken when a write transaction begins, restored if it is cancelled
    private static Map<Class<?>, List<Object>> savedTables;
    private static Map<Object, Object[]> savedValues;

    private MemoryStore() {
    }

    static synchronized long version() {
        return version;
    }

    static void checkInTransaction() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static synchronized boolean isManaged(Object o) {
        return managed.contains(o);
    }

    static synchronized boolean isDeleted(Object o) {
        return deleted.contains(o);
    }

    static List<Field> fields(Class<?> cls) {
        synchronized (fieldCache) {
            List<Field> list = fieldCache.get(cls);
            if (list == null) {
                list = new ArrayList<>();
                for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                            f.setAccessible(true);
                            list.add(f);
                        }
                    }
                }
                fieldCache.put(cls, list);
            }
            return list;
        }
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + cls.getSimpleName());
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field by name; a dotted name follows links ("mUser.mId"), giving null past a null link. */
    static Object value(Object o, String path) {
        Object cur = o;
        for (String name : path.split("\\.")) {
            if (cur == null) return null;
            cur = get(field(cur.getClass(), name), cur);
        }
        return cur;
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static boolean hasPrimaryKey(Class<?> cls) {
        return primaryKey(cls) != null;
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> all(Class<E> cls) {
        List<Object> table = tables.get(cls);
        // Reads see the live rows, so another thread sees a transaction's writes before it
        // commits. Realm shows other threads only committed versions.
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Realm objects need a public no-argument constructor: " + cls, e);
        }
    }

    /** Stores a copy of an unmanaged object (and what it links), replacing the row with the same primary key. */
    static synchronized Object copyIn(Object object, boolean update, Map<Object, Object> done) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (managed.contains(object)) return object;
        Object copy = done.get(object);
        if (copy != null) return copy;
        Class<?> cls = object.getClass();
        Field pk = primaryKey(cls);
        if (update && pk == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + cls);
        }
        Object target = null;
        if (pk != null) {
            Object key = get(pk, object);
            for (Object row : all(cls)) {
                if (equal(get(pk, row), key)) {
                    if (!update) {
                        // Realm's copyToRealm throws RealmPrimaryKeyConstraintException in this
                        // case; this stub throws IllegalArgumentException instead.
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    target = row;
                    break;
                }
            }
        }
        boolean isNew = target == null;
        if (isNew) target = newInstance(cls);
        done.put(object, target);
        for (Field f : fields(cls)) {
            Object v = get(f, object);
            if (v instanceof RealmModel) {
                v = copyIn(v, update && primaryKey(v.getClass()) != null, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) v) {
                    list.add(item instanceof RealmModel ? copyIn(item, update && primaryKey(item.getClass()) != null, done) : item);
                }
                v = list;
            }
            set(f, target, v);
        }
        if (isNew) {
            tables.computeIfAbsent(cls, k -> new ArrayList<>()).add(target);
            managed.add(target);
        }
        version++;
        return target;
    }

    /** A detached deep copy of a managed object. */
    static synchronized Object copyOut(Object object, Map<Object, Object> done) {
        // copyOut does not check that the object is managed or not deleted, whereas Realm's
        // copyFromRealm rejects any object that is not a valid managed one.
        Object copy = done.get(object);
        if (copy != null) return copy;
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object v = get(f, object);
            if (v instanceof RealmModel) {
                v = copyOut(v, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) v) {
                    list.add(item instanceof RealmModel ? copyOut(item, done) : item);
                }
                v = list;
            }
            set(f, copy, v);
        }
        return copy;
    }

    /** Removes a row; links to it from other rows become null, lists drop it. */
    static synchronized void delete(Object object) {
        checkInTransaction();
        if (!managed.contains(object)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (Iterator<Object> it = table.iterator(); it.hasNext(); ) {
                if (it.next() == object) it.remove();
            }
        }
        managed.remove(object);
        deleted.add(object);
        for (Object row : managed) {
            for (Field f : fields(row.getClass())) {
                Object v = get(f, row);
                if (v == object) {
                    set(f, row, null);
                } else if (v instanceof RealmList) {
                    ((RealmList<?>) v).removeIf(item -> item == object);
                }
            }
        }
        version++;
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    // ---- write transactions ----

    static void begin() {
        WRITE.lock();
        if (WRITE.getHoldCount() > 1) {
            WRITE.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        synchronized (MemoryStore.class) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (Object row : e.getValue()) {
                    List<Field> fs = fields(row.getClass());
                    Object[] values = new Object[fs.size()];
                    for (int i = 0; i < values.length; i++) {
                        Object v = get(fs.get(i), row);
                        values[i] = v instanceof RealmList ? new ArrayList<>((RealmList<?>) v) : v;
                    }
                    savedValues.put(row, values);
                }
            }
        }
    }

    static void commit() {
        checkInTransaction();
        synchronized (MemoryStore.class) {
            savedTables = null;
            savedValues = null;
            version++;
        }
        WRITE.unlock();
        notifyWatches();
    }

    @SuppressWarnings("unchecked")
    static void cancel() {
        checkInTransaction();
        synchronized (MemoryStore.class) {
            tables.clear();
            tables.putAll(savedTables);
            managed.clear();
            for (Map.Entry<Object, Object[]> e : savedValues.entrySet()) {
                Object row = e.getKey();
                managed.add(row);
                deleted.remove(row);
                List<Field> fs = fields(row.getClass());
                for (int i = 0; i < fs.size(); i++) {
                    Object v = e.getValue()[i];
                    if (v instanceof ArrayList && get(fs.get(i), row) instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) get(fs.get(i), row);
                        list.clear();
                        list.addAll((List<Object>) v);
                    } else {
                        set(fs.get(i), row, v);
                    }
                }
            }
            savedTables = null;
            savedValues = null;
            version++;
        }
        WRITE.unlock();
    }

    // ---- change listeners ----

    private static final class Watch {
        final Object target;
        final RealmChangeListener<Object> listener;
        final Handler handler;
        String seen;

        Watch(Object target, RealmChangeListener<Object> listener, Handler handler, String seen) {
            this.target = target;
            this.listener = listener;
            this.handler = handler;
            this.seen = seen;
        }
    }

    @SuppressWarnings("unchecked")
    static void addWatch(Object target, RealmChangeListener<?> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        Looper looper = Looper.myLooper();
        String now = fingerprint(target);
        synchronized (watches) {
            for (Watch w : watches) {
                if (w.target == target && w.listener == listener) return;
            }
            watches.add(new Watch(target, (RealmChangeListener<Object>) listener, looper == null ? null : new Handler(looper), now));
        }
    }

    static void removeWatch(Object target, RealmChangeListener<?> listener) {
        synchronized (watches) {
            watches.removeIf(w -> w.target == target && (listener == null || w.listener == listener));
        }
    }

    /** Calls, on the thread that registered them, the listeners whose object or results changed. */
    static void notifyWatches() {
        List<Watch> copy;
        synchronized (watches) {
            copy = new ArrayList<>(watches);
        }
        for (Watch w : copy) {
            String now = fingerprint(w.target);
            if (now.equals(w.seen)) continue;
            w.seen = now;
            Runnable call = () -> {
                boolean live;
                synchronized (watches) {
                    live = watches.contains(w);
                }
                if (live) w.listener.onChange(w.target);
            };
            // When the registering thread had no Looper, the listener runs at once on the
            // committing thread. Realm instead refuses to add a listener on a thread without a
            // Looper and throws IllegalStateException.
            if (w.handler == null) {
                call.run();
            } else {
                w.handler.post(call);
            }
        }
    }

    private static String fingerprint(Object target) {
        StringBuilder sb = new StringBuilder();
        if (target instanceof RealmResults) {
            RealmResults<?> results = (RealmResults<?>) target;
            sb.append(results.isLoaded() ? 'L' : '-');
            for (Object row : results) {
                describe(row, sb);
            }
        } else {
            describe(target, sb);
        }
        return sb.toString();
    }

    private static synchronized void describe(Object row, StringBuilder sb) {
        sb.append('[').append(System.identityHashCode(row));
        if (deleted.contains(row)) {
            sb.append(" deleted]");
            return;
        }
        for (Field f : fields(row.getClass())) {
            Object v = get(f, row);
            sb.append(',');
            if (v instanceof RealmModel) {
                sb.append('@').append(System.identityHashCode(v));
            } else if (v instanceof List) {
                for (Object item : (List<?>) v) {
                    sb.append(item instanceof RealmModel ? "@" + System.identityHashCode(item) : String.valueOf(item)).append(';');
                }
            } else {
                sb.append(v);
            }
        }
        sb.append(']');
    }
}

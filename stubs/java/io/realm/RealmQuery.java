// Stand-in for Realm Java (its native library can't load on the JVM): keeps objects in memory.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    // groups of or-ed lists of and-ed conditions; the last group is the one being built
    private final List<List<List<Predicate<Object>>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        beginGroup();
    }

    private void add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.get(groups.size() - 1);
        group.get(group.size() - 1).add(condition);
    }

    private static Predicate<Object> matches(List<List<Predicate<Object>>> group) {
        return row -> {
            for (List<Predicate<Object>> all : group) {
                boolean ok = true;
                for (Predicate<Object> p : all) {
                    if (!p.test(row)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) return true;
            }
            return false;
        };
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.add(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        List<List<Predicate<Object>>> group = groups.remove(groups.size() - 1);
        add(matches(group));
        return this;
    }

    public RealmQuery<E> or() {
        groups.get(groups.size() - 1).add(new ArrayList<>());
        return this;
    }

    Realm realm() {
        return realm;
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        MemoryStore.field(clazz, field.split("\\.")[0]);
        add(row -> test.test(MemoryStore.value(row, field)));
        return this;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return where(field, v -> MemoryStore.equal(v, value));
    }

    private RealmQuery<E> notEqual(String field, Object value) {
        return where(field, v -> !MemoryStore.equal(v, value));
    }

    private RealmQuery<E> among(String field, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        List<Object> list = Arrays.asList(values);
        return where(field, v -> {
            for (Object o : list) {
                if (MemoryStore.equal(v, o)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return notEqual(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return notEqual(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return notEqual(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return notEqual(field, value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return among(field, values);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return among(field, values);
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return among(field, values);
    }

    public RealmQuery<E> isNull(String field) {
        return where(field, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return where(field, v -> v != null);
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        MemoryStore.field(clazz, field.split("\\.")[0]);
        this.sortField = field;
        this.sortOrder = order;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> run() {
        if (groups.size() != 1) throw new IllegalStateException("A group was begun and not ended");
        Predicate<Object> all = matches(groups.get(0));
        List<E> out = new ArrayList<>();
        for (E row : MemoryStore.all(clazz)) {
            if (all.test(row)) out.add(row);
        }
        if (sortField != null) {
            Comparator<E> cmp = Comparator.comparing(row -> (Comparable) MemoryStore.value(row, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            out.sort(sortOrder == Sort.DESCENDING ? cmp.reversed() : cmp);
        }
        return out;
    }

    public RealmResults<E> findAll() {
        // The closed state of the Realm isn't checked here. Realm throws IllegalStateException for
        // a query on a closed instance.
        return new RealmResults<>(this, false);
    }

    public RealmResults<E> findAllAsync() {
        // Where the calling thread has no looper, the stub returns an already loaded result. Realm
        // throws IllegalStateException for async queries on such a thread.
        return new RealmResults<>(this, true);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public E findFirstAsync() {
        // The query runs at once and can return null. Realm returns a non-null placeholder that
        // stays unloaded until the query finishes in the background.
        return findFirst();
    }

    public long count() {
        return run().size();
    }
}

/*
 * Checks MutableLiveList publishing and ImmutableSetView. The live list is observed forever and
 * changed three times, one of them a removal that finds nothing. The test expects one published
 * value for the initial state and one per real change, the same read-only list object each time,
 * and a snapshot that keeps its contents after the list changes. The set view must reflect its
 * backing set after that set grows, while add and iterator removal throw and leave the backing set
 * unchanged.
 */
package com.gardenor.util.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.gardenor.util.collection.internal.ImmutableSetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateCollectionTest {

    @Test
    public void liveListPublishesOneReadOnlyViewAndCopiesOnSnapshot() {
        MutableLiveList<String> list = MutableLiveListKt.mutableLiveListOf("a");
        List<List<? extends String>> published = new ArrayList<>();
        list.observeForever(published::add);

        list.add("b");
        List<? extends String> snapshot = list.snapshot();
        list.remove("absent"); // no change, so no refresh
        list.add("c");

        // Initial value, then one refresh per change.
        assertEquals(3, published.size());
        // The first and last published values are one object, so published.get(0) shows the final
        // "a", "b", "c" rather than the contents it had when first published.
        assertSame(published.get(0), published.get(2));
        assertEquals(Arrays.asList("a", "b", "c"), published.get(0));
        // The snapshot taken after "b" still holds two elements after "c" is added, so it is a
        // separate copy.
        assertEquals(Arrays.asList("a", "b"), snapshot);
        // The cast only gets past the wildcard type; the published list still refuses add at run
        // time.
        assertThrows(UnsupportedOperationException.class, () -> ((List<String>) published.get(0)).add("d"));
    }

    @Test
    public void immutableSetViewFollowsItsSetButRefusesChanges() {
        Set<String> backing = new HashSet<>(Collections.singleton("x"));
        Set<String> view = new ImmutableSetView<>(backing);

        backing.add("y");
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), view);

        Iterator<String> iterator = view.iterator();
        // next is called first because Iterator.remove without a current element would fail for
        // that reason alone, and the check must see the view refusing the change.
        iterator.next();
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        assertThrows(UnsupportedOperationException.class, () -> view.add("z"));
        assertEquals(2, backing.size());
    }
}

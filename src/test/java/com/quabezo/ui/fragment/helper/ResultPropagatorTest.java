/*
 * Registers the test object itself on the default EventBus before each test and removes it after,
 * so onResult gathers every ActivityResultEvent posted during that test. Each test stores a result
 * on a ResultPropagator and calls dispatch. The first test checks that storing posts nothing and
 * that two dispatches post exactly one event. Unregistering afterwards keeps the default bus from
 * holding this instance into later tests.
 */
package com.quabezo.ui.fragment.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import events.ActivityResultEvent;

/**
 * The result of a modal (add a comment, report, log in) reaches the fragments of the screen below
 * once that screen is back, and only once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultPropagatorTest {
    /**
     * JUnit 4 creates a new instance for each test method, so this list starts empty each time and
     * counts never carry over.
     */
    private final List<ActivityResultEvent> received = new ArrayList<>();

    @Subscribe
    public void onResult(ActivityResultEvent event) {
        received.add(event);
    }

    @Before
    public void listen() {
        // EventBus rejects an object with no Subscribe method on register, and onResult is that
        // method here.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aStoredResultIsHandedOnOnceWhenTheScreenComesBack() {
        ResultPropagator propagator = new ResultPropagator();
        propagator.setResult(42, Activity.RESULT_OK, new Intent().putExtra("commentId", 7));
        // setResult alone posts nothing; the event waits for dispatch.
        assertTrue(received.isEmpty());

        propagator.dispatch();
        // The second dispatch must post nothing, so the stored result is used up by the first.
        propagator.dispatch();

        assertEquals(1, received.size());
        ActivityResultEvent event = received.get(0);
        assertEquals(42, event.getRequestCode());
        assertEquals(Activity.RESULT_OK, event.getResultCode());
        // The Intent's extras arrive as the event's data bundle, so commentId 7 is read back with
        // getInt.
        assertEquals(7, event.getData().getInt("commentId"));
    }

    @Test
    public void aResultWithoutDataCarriesAnEmptyBundle() {
        ResultPropagator propagator = new ResultPropagator();
        propagator.setResult(42, Activity.RESULT_CANCELED, null);
        propagator.dispatch();

        // A null Intent still yields a non-null, empty bundle, so subscribers can read the data
        // without a null check.
        assertNotNull(received.get(0).getData());
        assertTrue(received.get(0).getData().isEmpty());
    }
}

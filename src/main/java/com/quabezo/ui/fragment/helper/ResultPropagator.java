/*
 * Keeps only the latest activity result, stored with the Intent's extras or an empty Bundle when
 * the Intent or its extras are null, and posts it on the default EventBus once per dispatch call.
 */
package com.quabezo.ui.fragment.helper;

import events.ActivityResultEvent;

import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class ResultPropagator {

    private ActivityResultEvent result;

    public void setResult(int requestCode, int resultCode, Intent data) {
        result = new ActivityResultEvent(requestCode, resultCode, data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
    }

    public synchronized void dispatch() {
        if (result != null) {
            EventBus.getDefault().post(result);
            // Clearing after posting means a second dispatch without a new setResult posts
            // nothing.
            result = null;
        }
    }
}

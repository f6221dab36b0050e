/*
 * Keeps a splash screen up for at least 2000 ms from onCreate and until a sticky InitFinishedEvent
 * arrives, then opens MainActivity and finishes. Registration on the default EventBus spans
 * onStart to onStop. Because the subscription is sticky, an event posted before registration is
 * still delivered.
 */
package com.quabezo.ui.tv.activity;

import events.InitFinishedEvent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quabezo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends Activity {
    private Handler handler = new Handler(Looper.getMainLooper());
    private long startTimeMillis;

    public SplashActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startTimeMillis = System.currentTimeMillis();
    }

    @Subscribe(sticky = true)
    public void onInitFinished(InitFinishedEvent initFinishedEvent) {
        final long minSplashTime = 2000;
        // diff is how far past the minimum time the event arrives. With onCreate at 0, an event at
        // 1500 gives -500 and the launch is delayed by 500 ms; an event at 2300 gives 300 and the
        // launch is immediate.
        final long diff = System.currentTimeMillis() - (startTimeMillis + minSplashTime);

        if(diff >= 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, -diff);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Pending delayed launches are dropped when the screen stops, so a stopped splash does not
        // start MainActivity. If the bus still holds the sticky event, registering again in
        // onStart delivers it again and the timing check reruns.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

/*
 * Hosts the store list for one game on one machine, with an Up-arrow toolbar and a custom-tabs
 * helper attached. The launch helper starts the screen and, for games the tagging manager
 * recognises, records a store page view.
 */
package com.quabezo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.more.store.GameStoresFragment;

import app.base.PremiumInterstitialActivity;

public class GameStoresActivity extends PremiumInterstitialActivity {

    private Toolbar toolbar;
    
    public static void launch(Context context, Game game, String machine){
        Intent intent = new Intent(context, GameStoresActivity.class);
        intent.putExtra("bean", game);
        intent.putExtra("machine", machine);
        context.startActivity(intent);
        
        WarnerTagManager warnerTagManager = WarnerTagManager.getInstance(context);
        // The machine id is sent as a number when the string parses and as null otherwise. For
        // example, "12" gives 12 and a non-numeric string gives null.
        if (warnerTagManager.isWarnerGame(game)) {
            Integer machineId;
            try {
                machineId = Integer.valueOf(machine);
            } catch(NumberFormatException e) {
                machineId = null;
            }
            warnerTagManager.trackPageView(WarnerScreen.GAME_STORE, game, game, machineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.store_title);
        }

        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            GameStoresFragment f = GameStoresFragment.newInstance(getIntent().getParcelableExtra("bean"), getIntent().getStringExtra("machine"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, f).commit();
        }

        CustomTabsHelperFragment.attachTo(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

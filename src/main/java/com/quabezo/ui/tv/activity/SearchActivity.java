/*
 * Hosts a SearchFragment declared in its layout. searchFragment is looked up in onCreate, so
 * onSearchRequested relies on the layout containing R.id.search_fragment.
 */
package com.quabezo.ui.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.quabezo.R;
import com.quabezo.ui.tv.fragment.SearchFragment;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class SearchActivity extends Activity {
    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onSearchRequested() {
        // While results are shown, a search press opens a fresh SearchActivity; otherwise it
        // starts the fragment's recognition. Either way the press is reported as handled.
        if(searchFragment.hasResults()) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            searchFragment.startRecognition();
        }
        return true;
    }
}

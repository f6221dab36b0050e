package com.quabezo.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quabezo.R;

/**
 * One-time overlay shown over the article pager the first time it opens: it tells the reader
 * that swiping left or right goes to the next or previous article. Any tap closes it.
 */
public class SwipeTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_tutorial);
        findViewById(R.id.swipe_tutorial_root).setOnClickListener(v -> finish());
        findViewById(R.id.swipe_tutorial_button).setOnClickListener(v -> finish());
    }
}

package com.quabezo.ui.activity;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.gardenor.core.player.PlayerFragment;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.fragment.helper.ResultPropagator;

import base.BaseLayoutActivity;

/**
 * Hosts fiche pages that embed a video. The pages share one player fragment, kept here, and open
 * the full player through openVideo; the position the full player reports back on return is
 * published in progressLiveData (also reachable as progress) so the embedded player resumes there.
 */
public abstract class BasePlayerActivity extends BaseLayoutActivity {
    public static final int VIDEO_REQUEST_CODE = 91;
    /** Result code of VideoPlayerActivity when it hands back the playback position. */
    static final int RESULT_PLAYER_PROGRESS = 91;

    /** True once an embedded video has started in a page. */
    public static boolean videoActive;
    /** True while an embedded player is in full screen. */
    public static boolean fullscreenActive;

    public PlayerFragment playerFragment;
    public final MutableLiveData<Double> progressLiveData = new MutableLiveData<>();
    public final MutableLiveData<Double> progress = progressLiveData;
    private final ResultPropagator resultPropagator = new ResultPropagator();

    /**
     * Opens the full player at the given position (seconds); its result comes back to
     * onActivityResult.
     */
    public void openVideo(Video video, String from, double position) {
        Intent intent = VideoPlayerActivity.createIntent(this, video, from);
        intent.putExtra("whereToStart", position);
        startActivityForResult(intent, VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pages get every result on resume (the game page's machine picker, the premium offer).
        resultPropagator.setResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == RESULT_PLAYER_PROGRESS && data != null) {
            progressLiveData.setValue(data.getDoubleExtra("playerProgress", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultPropagator.dispatch();
    }
}

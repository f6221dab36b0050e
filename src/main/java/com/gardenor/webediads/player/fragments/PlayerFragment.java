/*
 * A fragment that hosts a video player and runs it as a sequence of layers, with exactly one
 * active layer held in mCurrentLayer. play() starts the workflow, which builds a MainPlayerLayer.
 * When the main step completes, MainVideoEvent either stops it and starts a PostrollPlayerLayer or
 * calls close(), and PostrollEvent always calls close(). Settings come from Builder or
 * setArguments and are merged into mConfig. The host activity or parent fragment must implement
 * PlayerInterface, which onCreateView enforces, and lifecycle callbacks forward pause, resume and
 * destroy to the active layer, with a delayed pause check scheduled in onPause.
 */
package com.gardenor.webediads.player.fragments;

import reporting.SdkVersionReporter;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import vastmodel.VastAdModel;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.gardenor.util.screen.ImmersiveUtil;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.interfaces.VideoInterface;
import com.gardenor.webediads.player.layers.Layer;
import com.gardenor.webediads.player.layers.MainPlayerLayer;
import com.gardenor.webediads.player.layers.PostrollPlayerLayer;
import com.gardenor.webediads.player.models.ContentMedia;
import com.gardenor.webediads.player.models.PlayerConfig;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.ResultAPI;
import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.models.VideoSummary;
import com.gardenor.webediads.player.models.tags.ga.GoogleAnalyticsIds;

import java.security.InvalidParameterException;

public class PlayerFragment extends Fragment {

    /**
     * Key under which the player params bundle is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String ARG_PARAMS = "arg-params";
    /**
     * Delay in milliseconds before the check posted by onPause forces a pause.
     */
    public static final int isPauseOrStopCheckDuration = 1000;
    /**
     * Created on each qualifying onPause; onResume clears its pending callbacks, so a quick pause
     * and resume leaves playback alone.
     */
    private Handler pauseHandler;
    /**
     * Cleared in onViewCreated when the cast button is missing or its setup throws; copied into
     * each layer when the layer is created.
     */
    private boolean isCastEnabled = true;
    /**
     * The single active layer, either main or postroll. Public controls forward to it, and null
     * means the workflow has not started.
     */
    private Layer mCurrentLayer;
    /**
     * Set by destroy(); the delayed pause runnable checks it so it does nothing after teardown.
     */
    private boolean isDestroyed = false;
    /**
     * Set when play() is called before the fragment is added; onViewCreated clears it and calls
     * play() again.
     */
    private boolean delayPlay = false;
    /**
     * Position captured in onPause and restored by seekTo after the delayed pause; -1 until first
     * captured.
     */
    private int pausedPosition = -1;
    /**
     * Created eagerly so setArguments can merge params before the fragment is attached.
     */
    private PlayerConfig mConfig = new PlayerConfig();

    /**
     * Public no-argument constructor, which Android needs to recreate fragments; configuration
     * goes through Builder or setArguments.
     */
    public PlayerFragment() {

    }

    /**
     * Finishes the current step. With no host it returns at once. Otherwise it fixes the main
     * layer's controls, then shows the next content media info when more media follow, or tells
     * the host that playback ended.
     */
    private void close() {
        if (getPlayerInterface() == null) {
            return;
        }
        if (mCurrentLayer instanceof MainPlayerLayer) {
            ((MainPlayerLayer) mCurrentLayer).fixControls();
        }

        if (!mConfig.getPlayerParams().isLastContentMedia()) {
            if (mCurrentLayer instanceof MainPlayerLayer) {
                ((MainPlayerLayer) mCurrentLayer).showNextContentMediaInfo();
            }
        } else {
            getPlayerInterface().onPlayerEnd();
        }
    }

    /**
     * The activity is used when it implements PlayerInterface, otherwise the parent fragment; the
     * result is null when neither does, so every caller checks for null.
     */
    private PlayerInterface getPlayerInterface() {
        PlayerInterface toReturn = null;
        if (getActivity() != null && getActivity() instanceof PlayerInterface) {
            toReturn = (PlayerInterface) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof PlayerInterface) {
            toReturn = (PlayerInterface) getParentFragment();
        }
        return toReturn;
    }

    /**
     * Runs after the main video completes. If the main layer has a postroll following, it stops
     * the player and hands the main layer's VAST model and API result to a new postroll layer;
     * otherwise it closes. Other layer types do nothing.
     */
    private void postrollOrEnd() {
        if (mCurrentLayer != null && mCurrentLayer instanceof MainPlayerLayer) {
            if (((MainPlayerLayer) mCurrentLayer).isPostrollFollowing()) {
                mCurrentLayer.getExoPlayerWrapper().stop();
                startPostroll(((MainPlayerLayer) mCurrentLayer).getVastModel(), ((MainPlayerLayer) mCurrentLayer).getResultFromExternalAPI());
            } else {
                close();
            }
        }
    }

    /**
     * Returns early when detached, because getView and getChildFragmentManager need an attached
     * fragment. The model is prepared before the layer takes it, and mCurrentLayer is switched
     * before start(), so any event raised while starting acts on the postroll layer.
     */
    private void startPostroll(final VastAdModel vastAd, final ResultAPI resultFromExternalAPI) {
        if (!isAdded()) {
            return;
        }
        vastAd.prepare();
        PostrollPlayerLayer postrollPlayerLayer = new PostrollPlayerLayer(getView(), getPlayerInterface(), mConfig.getPlayerParams(), new PostrollEvent(), getChildFragmentManager());
        postrollPlayerLayer.setVastModel(vastAd);
        postrollPlayerLayer.setResultFromExternalAPI(resultFromExternalAPI);
        postrollPlayerLayer.setCastEnabled(isCastEnabled);
        this.mCurrentLayer = postrollPlayerLayer;
        postrollPlayerLayer.start();
    }

    /**
     * Destroys any existing layer, then builds a fresh main layer for the current video position.
     * Nothing here calls play on the new layer; it only asks it to preload the postroll VAST
     * model.
     */
    private void startVideo() {
        if (!isAdded()) {
            return;
        }
        if (this.mCurrentLayer != null) {
            this.mCurrentLayer.onDestroy();
        }

        MainPlayerLayer mainPlayerLayer = new MainPlayerLayer(getView(), getPlayerInterface(), mConfig.getPlayerParams(), new MainVideoEvent(), getChildFragmentManager());
        this.mCurrentLayer = mainPlayerLayer;
        mainPlayerLayer.setCastEnabled(isCastEnabled);
        mainPlayerLayer.preloadPostrollVastModel();
    }

    /**
     * Invalid params only log an error and leave mCurrentLayer as it was, so a later play() with
     * no layer tries again.
     */
    private void startWorkFlow() {
        if (!mConfig.getPlayerParams().isValid()) {
            Log.e("WebediadsPlayer", "PlayerParams incomplet : id null ou url null");
            return;
        }
        startVideo();
    }

    /**
     * Marks the fragment destroyed and lets the wrapper clean up. For local playback it also stops
     * a player that is still running and releases the layer once; non-local playback is neither
     * stopped nor released here.
     */
    public void destroy() {
        this.isDestroyed = true;
        if (mCurrentLayer != null && mCurrentLayer.getExoPlayerWrapper() != null) {
            mCurrentLayer.getExoPlayerWrapper().onDestroy();
            if (mCurrentLayer.getExoPlayerWrapper().isPlaybackLocal()) {
                if (!mCurrentLayer.getExoPlayerWrapper().isStopped() && !mCurrentLayer.getExoPlayerWrapper().isIdle()
                        && !mCurrentLayer.getExoPlayerWrapper().isCompleted()) {
                    mCurrentLayer.stop();
                }
                if (!mCurrentLayer.isReleased()) {
                    mCurrentLayer.release();
                }
            }
        }
    }

    /**
     * Returns -1 when there is no layer or player wrapper.
     */
    public int getDuration() {
        if (mCurrentLayer != null && mCurrentLayer.getExoPlayerWrapper() != null) {
            return mCurrentLayer.getExoPlayerWrapper().getDuration();
        } else {
            return -1;
        }
    }

    /**
     * Reads the current screen orientation and applies the immersive rule; does nothing when
     * detached.
     */
    public void handleImmersiveMode() {
        if (getActivity() == null) {
            return;
        }
        final int mCurrentOrientation = ScreenUtil.getScreenOrientation(getActivity());
        handleImmersiveMode(mCurrentOrientation);
    }

    /**
     * Returns false rather than failing when nothing is loaded.
     */
    public boolean isPlaying() {
        return mCurrentLayer != null && mCurrentLayer.getExoPlayerWrapper() != null && mCurrentLayer.getExoPlayerWrapper().isPlaying();
    }

    /**
     * Setting the exit reason here stops onStop from overwriting it with USER_EXIT, because onStop
     * only fills a null reason.
     */
    public void notifyLayerClicked() {
        if (mCurrentLayer != null && mCurrentLayer instanceof MainPlayerLayer) {
            ((MainPlayerLayer) mCurrentLayer).getVideoSummary().setExitReason(VideoSummary.ExitReason.LAYER_CLICKED);
        }
    }

    /**
     * Passes the rotation to the layer and raises a Rotation event carrying the new orientation.
     * For a main layer it records the orientation in the video summary and, when configured, asks
     * the host for a new additional layout for the current step. Immersive mode is reapplied
     * afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mCurrentLayer != null) {
            mCurrentLayer.setOrientation(newConfig.orientation);
            Bundle bundle = new Bundle();
            bundle.putInt("WEBEDIADS_BUNDLE_VIDEO_ROTATION_ORIENTATION", newConfig.orientation);
            mCurrentLayer.raisePlayerEvent(PlayerEvent.Rotation, bundle);

            if (mCurrentLayer instanceof MainPlayerLayer) {
                ((MainPlayerLayer) mCurrentLayer).getVideoSummary().setIsOrientationChanged(true);
                ((MainPlayerLayer) mCurrentLayer).getVideoSummary().setOrientation(newConfig.orientation);
                if (getPlayerInterface() != null && mConfig.getPlayerParams().isRotationRequireNewAdditionalLayout()) {
                    ((MainPlayerLayer) mCurrentLayer).attachAdditionalLayout(getChildFragmentManager(), getPlayerInterface().getAdditionalLayout(mCurrentLayer.getCurrentStep()));
                }
            }
        }
        handleImmersiveMode(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fails fast when no host implements PlayerInterface and restores saved params. It then makes
     * the volume keys control music, keeps the screen on, enables hardware acceleration and
     * reports the SDK version before inflating the layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (getPlayerInterface() == null) {
            throw new InvalidParameterException(getClass().getCanonicalName() + " requires its parent fragment or activity to implement " + PlayerInterface.class.getCanonicalName());
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PARAMS)) {
            // The overridden setArguments merges the restored bundle into mConfig instead of
            // storing it as fragment arguments.
            setArguments(savedInstanceState.getBundle(ARG_PARAMS));
        }
        if (getActivity() != null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            SdkVersionReporter.reportVersion(getActivity(), "2.1.7-jv-002");
        }

        return inflater.inflate(R.layout.webediads_player_main_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the player before the framework's own teardown.
        destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // On devices the resource flags as TV, nothing is forwarded to the layer and no delayed
        // pause is scheduled.
        if (getResources().getBoolean(R.bool.webediads_player_is_TV)) {
            super.onPause();
            return;
        }
        if (mCurrentLayer != null && getView() != null) {
            mCurrentLayer.onPause();
        }
        // Only local playback that has not stopped records its position and schedules a check.
        // After 1000 ms the runnable pauses the layer and seeks back to that position, unless the
        // player is already paused, the fragment was destroyed or onResume cancelled the check.
        if (mCurrentLayer != null && mCurrentLayer.getExoPlayerWrapper().isPlaybackLocal() && !mCurrentLayer.getExoPlayerWrapper().isStopped()) {
            pausedPosition = mCurrentLayer.getExoPlayerWrapper().getCurrentPosition();
            // A new Handler is made on every qualifying pause, bound to the thread running
            // onPause.
            pauseHandler = new Handler();
            pauseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentLayer != null && !isDestroyed && !mCurrentLayer.getExoPlayerWrapper().isPaused()) {
                        mCurrentLayer.pause();
                        mCurrentLayer.getExoPlayerWrapper().seekTo(pausedPosition);
                    }
                }
            }, isPauseOrStopCheckDuration);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Cancels a pending delayed pause, so resuming within a second leaves playback untouched.
        if (pauseHandler != null) {
            pauseHandler.removeCallbacksAndMessages(null);
        }
        if (mCurrentLayer != null && getView() != null) {
            mCurrentLayer.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Params are saved only when the config, the params and their bundle are all non-null.
        if (mConfig != null && mConfig.getPlayerParams() != null && mConfig.getPlayerParams().getBundle() != null) {
            outState.putBundle(ARG_PARAMS, mConfig.getPlayerParams().getBundle());
        }
    }

    /**
     * Sets the exit reason to USER_EXIT unless something else, such as notifyLayerClicked, already
     * set it. When canShowLanguet allows it for the last duration and position, it sends an
     * analytics event.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentLayer != null && mCurrentLayer instanceof MainPlayerLayer) {
            if (((MainPlayerLayer) mCurrentLayer).getVideoSummary().getExitReason() == null) {
                ((MainPlayerLayer) mCurrentLayer).getVideoSummary().setExitReason(VideoSummary.ExitReason.USER_EXIT);
            }
            if (((MainPlayerLayer) mCurrentLayer).canShowLanguet(
                    (int) ((MainPlayerLayer) mCurrentLayer).getExoPlayerWrapper().getLastDuration(),
                    (int) ((MainPlayerLayer) mCurrentLayer).getExoPlayerWrapper().getLastCurrentPosition()
            )) {
                ((MainPlayerLayer) mCurrentLayer).raiseGoogleAnalyticsEvent("video-postroll", "preview-overlay-close");
            }

        }
    }

    /**
     * A missing cast button, or a RuntimeException from its setup, disables cast and hides the
     * button. Immersive mode is then applied, and a play() deferred from before attachment runs
     * now.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaRouteButton mediaRouteButton = (MediaRouteButton) view.findViewById(
                R.id.webediads_player_media_route_buttonn);
        if (mediaRouteButton != null) {
            try {
                CastButtonFactory.setUpMediaRouteButton(getContext(), mediaRouteButton);
            } catch (RuntimeException e) {
                isCastEnabled = false;
                mediaRouteButton.setVisibility(View.GONE);
            }
        }else{
            isCastEnabled = false;
        }
        handleImmersiveMode();
        if (delayPlay) {
            delayPlay = false;
            play();
        }
    }

    /**
     * Only local playback is paused; non-local playback is left alone.
     */
    public void pause() {
        if (mCurrentLayer == null) {
            return;
        }
        if (mCurrentLayer.getExoPlayerWrapper().isPlaybackLocal()) {
            mCurrentLayer.pause();
        }
    }

    /**
     * Before attachment the call is deferred. For example, play() sets delayPlay, then
     * onViewCreated calls play() again, which calls startWorkFlow. After that, calls resume the
     * existing layer.
     */
    public void play() {
        if (!isAdded()) {
            delayPlay = true;
            return;
        }

        if (mCurrentLayer == null) {
            startWorkFlow();
        } else {
            mCurrentLayer.play();
        }
    }

    public void refreshUiConfiguration() {
        if (mCurrentLayer != null && mCurrentLayer instanceof MainPlayerLayer) {
            ((MainPlayerLayer) mCurrentLayer).refreshUiConfiguration();
        }
    }

    /**
     * Overrides the framework method without calling super: the bundle is wrapped in PlayerParams
     * and merged into mConfig, so getArguments() is not filled by this call.
     */
    @Override
    public void setArguments(final Bundle args) {
        this.setArguments(new PlayerParams(args));
    }

    /**
     * A null result is ignored, and an empty or missing code throws. The result is applied only
     * when its code matches the current layer's media: the postroll media for a postroll layer
     * that has one, or the main media for a main layer.
     */
    public void setResultFromExternalAPI(final ResultAPI resultFromExternalAPI) {

        if (resultFromExternalAPI == null) {
            return;
        }
        if (resultFromExternalAPI.getCode() == null || resultFromExternalAPI.getCode().isEmpty()) {
            throw new IllegalArgumentException("Requested media code must be set");
        }
        if (mCurrentLayer instanceof PostrollPlayerLayer) {
            PostrollPlayerLayer mCurrentPostrollLayer = (PostrollPlayerLayer) mCurrentLayer;
            if (mCurrentPostrollLayer.getVastModel().hasPostrollMedia() && resultFromExternalAPI.getCode().equals(((PostrollPlayerLayer) mCurrentLayer).getVastModel().getPostrollMedia().getCode())) {
                mCurrentPostrollLayer.setResultFromExternalAPI(resultFromExternalAPI);
            }
        } else if (mCurrentLayer instanceof MainPlayerLayer) {
            MainPlayerLayer mCurrentMainLayer = (MainPlayerLayer)mCurrentLayer;
            // Any exception while matching against the main media is handled by telling the host
            // that the close button was clicked.
            try {
                if (resultFromExternalAPI.getCode().equals(mCurrentMainLayer.getVastModel().getMainMedia().getCode()))
                    mCurrentMainLayer.setResultFromExternalAPI(resultFromExternalAPI);
            } catch (Exception e) {
                if (getPlayerInterface() != null) {
                    getPlayerInterface().onCloseButtonClicked();
                }
            }
        }
    }

    /**
     * Forwards only to a main layer.
     */
    public void updateToolbarButton(@IdRes int nextId, @DrawableRes int drawableRes) {
        if (mCurrentLayer != null && mCurrentLayer instanceof MainPlayerLayer) {
            ((MainPlayerLayer) mCurrentLayer).updateToolbarButton(nextId, drawableRes);
        }
    }

    /**
     * Both Builder.build and the Bundle overload end here, merging into the existing config rather
     * than replacing it.
     */
    public void setArguments(PlayerParams arguments) {
        mConfig.mergeParams(arguments);
    }

    /**
     * Applies only when fullscreen is enabled. Immersive mode is always cleared first and set
     * again only in landscape. For example, rotating to portrait just clears it, and rotating back
     * to landscape clears it and then sets it.
     */
    public void handleImmersiveMode(final int mCurrentOrientation) {
        if (mConfig.getUiConfiguration().isFullscreenEnabled()) {
            if (getActivity() == null) {
                return;
            }
            final boolean isLandscape = mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
            ImmersiveUtil.unsetImmersiveFullscreenMode(getActivity());
            if (isLandscape) {
                ImmersiveUtil.setImmersiveFullscreenMode(getActivity(), true);
            }
        }
    }

    /**
     * Jumps to the media at index in the main layer; ignored for any other layer and before the
     * workflow starts.
     */
    public void play(int index) {
        if(mCurrentLayer instanceof MainPlayerLayer)
            ((MainPlayerLayer)mCurrentLayer).launchVideoAtPosition(index);
    }

    /**
     * Collects settings in a PlayerParams that build() passes through setArguments(PlayerParams).
     */
    public static class Builder {
        private PlayerParams extras;

        public Builder() {
            extras = new PlayerParams();
        }

        public PlayerFragment build() {
            PlayerFragment fragment = new PlayerFragment();
            fragment.setArguments(this.extras);
            return fragment;
        }

        public PlayerFragment.Builder setChromecastImageHdUrl(String chromecastImageHdUrl) {
            extras.setChromecastImageHdUrl(chromecastImageHdUrl);
            return this;
        }

        public PlayerFragment.Builder setChromecastImageLdUrl(String chromecastImageLdUrl) {
            extras.setChromecastImageLdUrl(chromecastImageLdUrl);
            return this;
        }

        public PlayerFragment.Builder setContentMedia(ContentMedia contentMedia) {
            extras.setContentMedia(contentMedia);
            return this;
        }

        /**
         * Unlike the other setters, this calls a static PlayerParams method, so the ids are not
         * stored in this builder's extras.
         */
        public PlayerFragment.Builder setGoogleAnalyticsIds(GoogleAnalyticsIds googleAnalyticsIds) {
            PlayerParams.setGoogleAnalyticsIds(googleAnalyticsIds);
            return this;
        }

        public PlayerFragment.Builder setPostrollMessage(String videoPostrollMessage) {
            extras.setVideoPostrollMessage(videoPostrollMessage);
            return this;
        }

        public PlayerFragment.Builder setRotationRequireNewAdditionalLayout(boolean rotationRequireNewAdditionalLayout) {
            extras.setRotationRequireNewAdditionalLayout(rotationRequireNewAdditionalLayout);
            return this;
        }

        public PlayerFragment.Builder setUiConfiguration(UiConfiguration uiConfiguration) {
            extras.setUiConfiguration(uiConfiguration);
            return this;
        }

        public PlayerFragment.Builder setVideoFloatingText(String videoFloatingText) {
            extras.setFloatingText(videoFloatingText);
            return this;
        }
    }

    /**
     * When the main video completes, releases the layer, then starts the postroll or ends.
     */
    private class MainVideoEvent extends PlayerFragmentVideoInterface {
        @Override
        public void onStepCompleted() {
            mCurrentLayer.release();
            postrollOrEnd();
        }
    }

    /**
     * When the postroll completes, releases the layer, then closes, which shows the next media
     * info or ends playback.
     */
    private class PostrollEvent extends PlayerFragmentVideoInterface {
        @Override
        public void onStepCompleted() {
            mCurrentLayer.release();
            close();
        }
    }

    /**
     * Shared callback base: isAdded reports the fragment's state, and onVideoAtPosition switches
     * to another content media.
     */
    private abstract class PlayerFragmentVideoInterface implements VideoInterface {

        @Override
        public boolean isAdded() {
            return PlayerFragment.this.isAdded();
        }

        @Override
        public void onVideoAtPosition(int index) {
            // The layer is released before the range check. With 3 content medias, index 2 is
            // accepted, while index 3 or -1 returns with the released layer still in
            // mCurrentLayer.
            mCurrentLayer.release();
            if (index < 0 || index >= mConfig.getPlayerParams().getContentMedias().size())
                return;

            // Stores the new position; startWorkFlow then destroys the old layer and builds a main
            // layer for it.
            mConfig.getPlayerParams().setVideoPosition(index);
            startWorkFlow();
        }
    }
}

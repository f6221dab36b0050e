/*
 * Child page that plays a video from the URL in its arguments and reports playback milestones to
 * analytics. The player is built in onCreateView, prepared with the URL each time the page becomes
 * visible and stopped when it is hidden. On the first ready state, a checker is created for 25,
 * 50, 75 and 100 percent of the duration. A one-second timer started in onStart, and every seek,
 * call setProgress, which sends one "play-N" event per milestone newly passed. The task is
 * cancelled in onStop and the timer in onDestroy.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EasyImmersiveVideoFragment extends EasyImmersiveChildFragment
{
	private static final String URL = "url";

	private SimpleExoPlayer             mPlayer;
	private PercentProgressionChecker   mProgressionChecker;
	private ProgressiveMediaSource.Factory mMediaSourceFactory;
	private Timer                       mTimer    = new Timer();
	private TimerTask                   mProgressTask;


	public static EasyImmersiveVideoFragment newInstance(int adId, int position, String videoUrl)
	{
		// No skin is passed, so mSkin stays null and styleToolbar is overridden below without
		// using it.
		Bundle args = getBundle(adId, null, position);
		args.putString(URL, videoUrl);
		EasyImmersiveVideoFragment f = new EasyImmersiveVideoFragment();
		f.setArguments(args);
		return f;
	}


	private void setProgress()
	{
		// Ticks are ignored unless the player is ready and the fragment is still attached.
		if (mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_READY && isAdded() && getActivity() != null)
		{
			long position = mPlayer.getCurrentPosition();
			if (mProgressionChecker != null)
			{
				List<Integer> achievedPercentages = mProgressionChecker.getPercentageWhen(position);
				EasyImmersiveManager manager = EasyImmersiveManager.get(getContext());
				// The checker hands out each milestone once, so a seek past several milestones
				// sends all of them in one tick and none ever repeat.
				for(int percentage : achievedPercentages)
				{
					manager
						.ga().event("video", "play-" + percentage)
						.label(getArguments().getString(URL))
						.customDimens(manager.getChildCustomDims(mAdId, mPosition))
						.tag();
				}
			}
		}
	}


	private void setToolbarVisibility(int visibility)
	{
		mToolbar.setVisibility(visibility);
	}


	@SuppressLint("ClickableViewAccessibility")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.easy_fragment_immersive_video, container, false);
		PlayerView playerView = v.findViewById(R.id.easy_video);
		mPlayer = new SimpleExoPlayer.Builder(requireContext()).build();
		playerView.setPlayer(mPlayer);
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), "Immersive"));
		mMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

		mPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
			{
				// Built once, on the first ready state, when the duration is known; later prepares
				// of the same page keep it, so milestones are not re-sent.
				if(playbackState == Player.STATE_READY && mProgressionChecker == null)
					mProgressionChecker = new PercentProgressionChecker(mPlayer.getDuration(), 25, 50, 75, 100);
			}


			@Override
			public void onPositionDiscontinuity(int reason)
			{
				// Seeks are reported at once instead of waiting for the next timer tick.
				if (reason == Player.DISCONTINUITY_REASON_SEEK)
					setProgress();
			}
		});

		// The toolbar is shown and hidden together with the player controls.
		playerView.setControllerVisibilityListener(this::setToolbarVisibility);

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mPlayer != null)
			mPlayer.release();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mTimer.cancel();
	}


	@Override
	public void onStart()
	{
		super.onStart();

		mProgressTask = new TimerTask() {
			private void updateProgress()
			{
				setProgress();
			}


			@Override
			public void run()
			{
				// TimerTask runs on the timer's own thread, so the work is posted to the main
				// thread where the player and fragment are touched.
				ThreadUtil.postInMainThread(this::updateProgress);
			}
		};
		mTimer.schedule(mProgressTask, 0, 1000);
	}


	@Override
	public void onStop()
	{
		super.onStop();
		// Only the task is cancelled; the Timer stays usable, and the next onStart schedules a new
		// task on it.
		mProgressTask.cancel();
	}


	@Override
	protected void onVisible(boolean visible)
	{
		super.onVisible(visible);

		if (mPlayer != null)
		{
			if (visible)
			{
				ProgressiveMediaSource mediaSource = mMediaSourceFactory.createMediaSource(MediaItem.fromUri(getArguments().getString(URL)));
				// A fresh source is prepared on every show, so playback starts again from the
				// beginning after the page was hidden.
				mPlayer.prepare(mediaSource);
				mPlayer.setPlayWhenReady(true);
			}
			else
			{
				mPlayer.stop();
			}
		}
	}


	@Override
	protected void styleToolbar()
	{
		mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
	}


	private static class PercentProgressionChecker
	{
		private float        videoDuration;
		private List<Integer> trackedPercentages;


		public PercentProgressionChecker(long videoDuration, int... tracked)
		{
			this.videoDuration = videoDuration;
			trackedPercentages = new ArrayList<>();
			for (int percentage : tracked)
				trackedPercentages.add(percentage);
		}


		private int getPercentage(long position)
		{
			// Rounds up: with a 10000 ms duration, position 2401 gives 24.01, ceiled to 25, so the
			// 25 mark counts as reached.
			return (int) Math.ceil((position * 1f) / videoDuration * 100);
		}


		@NonNull
		public List<Integer> getPercentageWhen(long position)
		{
			List<Integer> dones = new ArrayList<>();
			int current = getPercentage(position);
			// Walks backwards so removing index i does not shift entries still to visit; reversing
			// restores ascending order, e.g. at 60 percent with 25, 50, 75, 100 it returns 25, 50
			// and keeps 75, 100.
			for (int i = trackedPercentages.size(); --i >= 0; )
			{
				if (current >= trackedPercentages.get(i))
				{
					dones.add(trackedPercentages.get(i));
					trackedPercentages.remove(i);
				}
			}
			Collections.reverse(dones);
			return dones;
		}
	}
}

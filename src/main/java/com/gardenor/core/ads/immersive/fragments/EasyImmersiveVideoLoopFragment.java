/*
 * Parent page that loops a pre-downloaded video behind a thumbnail, animates a row of down-arrow
 * images and shows a pulsing call-to-action. Both the arrows and the call-to-action broadcast a
 * local "goToChild" intent carrying this page's position. onCreateView builds the player and fills
 * the views from the panel and skin in its arguments, resolving media to local files through the
 * manager; without both arguments the views are left unpopulated. Playback starts when onVisible
 * posts startPlayback to the main looper and stops when the page is hidden. The arrow animation is
 * cancelled in onDestroyView, and the player is released in onDestroy.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyImmersiveVideoLoopFragment extends EasyImmersivePageFragment
{
	/**
	 * Each of the ten arrow steps lasts this long, so one cycle takes 10 × 200 = 2000 ms before
	 * the set restarts.
	 */
	private static final int ANIM_STEP_DURATION = 200;

	private static final String PANEL = "panel";
	private static final String SKIN  = "skin";

	private SimpleExoPlayer              mPlayer;
	private ProgressiveMediaSource.Factory mMediaSourceFactory;
	private Uri                          mVideoUri;
	private ImageView[]                  mDownButtons;
	private AnimatorSet                  mDownAnimator;

	private Handler mMainHandler = new Handler(Looper.getMainLooper());


	private void startPlayback()
	{
		// Without a downloaded file the player is never prepared.
		if (mVideoUri == null)
			return;
		ProgressiveMediaSource mediaSource = mMediaSourceFactory.createMediaSource(MediaItem.fromUri(mVideoUri));
		mPlayer.prepare(mediaSource);
		mPlayer.setPlayWhenReady(true);
	}


	private void animateDownButtons()
	{
		// Indexes 0 to 2 require the down button to hold at least three image children.
		List<Animator> animatorSequence = new ArrayList<>();
		// 2nd button fade in
		// 1st button fade out
		// 3rd button fade in
		// 2nd button fade out
		// 3rd button fade out
		// 3rd button fade in
		// 2nd button fade in
		// 3rd button fade out
		// 1st button fade in
		// 2nd button fade out

		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 1));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[0], "alpha", 0));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 1));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 0));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 0));

		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 1));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 1));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[2], "alpha", 0));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[0], "alpha", 1));
		animatorSequence.add(ObjectAnimator.ofFloat(mDownButtons[1], "alpha", 0));

		AnimatorSet set = new AnimatorSet();
		mDownAnimator = set;
		// On an AnimatorSet this duration is applied to each child animator, not to the whole
		// sequence.
		set.setDuration(ANIM_STEP_DURATION);
		set.playSequentially(animatorSequence);

		set.addListener(new AnimatorListenerAdapter()
		{
			// onAnimationEnd also fires after a cancel, so this flag keeps a cancel from
			// onDestroyView from restarting the loop.
			private boolean mCanceled;


			@Override
			public void onAnimationCancel(Animator animation)
			{
				mCanceled = true;
			}


			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Restarting from the end listener loops the sequence indefinitely; each pass ends
				// with the first arrow at alpha 1 and the other two at 0.
				if(!mCanceled)
					set.start();
			}


			@Override
			public void onAnimationStart(Animator animation)
			{
				// Reset on every start, including the restarts made by the end listener.
				mCanceled = false;
			}
		});
		set.start();
	}


	private synchronized void goToChild()
	{
		Intent intent = new Intent("goToChild");
		intent.putExtra("position", mPosition);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}


	public static EasyImmersiveVideoLoopFragment newInstance(int adId, Skin skin, Panel panel)
	{
		// The position comes from the panel and is what the base class compares with the
		// horizontal index to decide visibility.
		Bundle args = getBundle(adId, panel.getPosition());
		args.putParcelable(SKIN, skin);
		args.putParcelable(PANEL, panel);
		EasyImmersiveVideoLoopFragment f = new EasyImmersiveVideoLoopFragment();
		f.setArguments(args);
		return f;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.easy_fragment_immersive_video_loop, container, false);
		SurfaceView surfaceView = v.findViewById(R.id.easy_video);
		// onDestroyView does not release the player, so one left from an earlier view of this
		// fragment is released before a new one is built.
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = new SimpleExoPlayer.Builder(requireContext()).build();
		mPlayer.setVideoSurfaceView(surfaceView);
		// REPEAT_MODE_ALL keeps the single item looping without any listener.
		mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), "Immersive"));
		mMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

		ImageView thumb = v.findViewById(R.id.easy_thumbnail);
		ViewGroup downButton = v.findViewById(R.id.easy_down_button);
		ViewGroup cta = v.findViewById(R.id.easy_cta);
		ImageView ctaThumb = v.findViewById(R.id.easy_cta_image);
		TextView ctaText = v.findViewById(R.id.easy_cta_text);

		EasyImmersiveManager easyImmersive = EasyImmersiveManager.get(getContext());
		Panel panel = getArguments().getParcelable(PANEL);
		Skin skin = getArguments().getParcelable(SKIN);
		if (panel != null && skin != null)
		{
			File file = easyImmersive.getDownloadedFile(panel.getMediaUrl());
			// Null when the media has not been downloaded; startPlayback then does nothing.
			mVideoUri = (file == null ? null : Uri.fromFile(file));

			file = easyImmersive.getDownloadedThumbnailFile(panel.getMediaUrl());
			if (file != null)
			{
				// The thumbnail is already a local file, so Glide's disk cache is skipped.
				RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
				Glide.with(this).load(file).apply(options).into(thumb);
			}

			View.OnClickListener onDownClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					goToChild();
				}
			};
			int color = skin.getColor("bottomArrow");
			downButton.setOnClickListener(onDownClickListener);
			mDownButtons = new ImageView[downButton.getChildCount()];
			for (int i = 0; i < downButton.getChildCount(); i++)
			{
				mDownButtons[i] = (ImageView) downButton.getChildAt(i);
				// mutate() gives each image its own drawable state, so tinting with the skin's
				// bottomArrow colour does not reach other users of the same drawable.
				mDownButtons[i].getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			animateDownButtons();

			// The call-to-action shares the down listener, so tapping it also opens the child
			// page.
			cta.setOnClickListener(onDownClickListener);
			file = easyImmersive.getDownloadedFile(panel.getCallToAction().getImage());
			Point size = easyImmersive.getDownloadedImageTargetSize(panel.getCallToAction().getImage());
			// When the manager reports a target size, the image view is sized to it before the
			// bitmap loads.
			if (size != null)
			{
				ViewGroup.LayoutParams params = ctaThumb.getLayoutParams();
				params.width = size.x;
				params.height = size.y;
				ctaThumb.setLayoutParams(params);
			}
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

			Glide.with(this)
				.asBitmap()
				.apply(options)
				.load(file)
				.into(new BitmapImageViewTarget(ctaThumb){
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
					{
						super.onResourceReady(resource, transition);
						// The pulse starts only once the bitmap is shown, scaling between 100% and
						// 80% over one second and reversing indefinitely.
						ObjectAnimator pulseAnim = ObjectAnimator
							.ofPropertyValuesHolder(ctaThumb,
								PropertyValuesHolder.ofFloat("scaleX", 1.f, .8f),
								PropertyValuesHolder.ofFloat("scaleY", 1.f, .8f));
						pulseAnim.setDuration(1000);
						pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
						pulseAnim.setRepeatMode(ValueAnimator.REVERSE);
						pulseAnim.start();
					}
				});

			ctaText.setTextColor(skin.getColor("callToAction"));
			ctaText.setText(panel.getCallToAction().getLabel());
		}

		return v;
	}


	@Override
	public void onDestroyView()
	{
		// Cancelled before super so the end listener sees the cancel and does not restart on a
		// destroyed view.
		if (mDownAnimator != null)
			mDownAnimator.cancel();
		super.onDestroyView();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mPlayer != null)
			mPlayer.release();
	}


	@Override
	protected boolean isChild()
	{
		return false;
	}


	@Override
	public void onVisible(boolean visible)
	{
		super.onVisible(visible);

		if (mPlayer != null)
		{
			// Posting defers preparing to a later main-looper message instead of running it inside
			// the visibility change.
			if (visible)
				mMainHandler.post(this::startPlayback);
			else
				mPlayer.stop();
		}
	}
}

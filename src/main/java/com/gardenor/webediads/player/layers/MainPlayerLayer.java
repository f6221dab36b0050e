/*
 * Builds the main-content control layer of the video player on top of Layer. It binds the header,
 * footer, seek bar, quality chooser, side panel and auto-play views from the video screen, chooses
 * the video source from PlayerParams, and starts playback from the constructor. A per-second
 * progress callback refreshes the times and seek bar, and may show the post-roll countdown overlay
 * (the languet) or emit percentage tagging events. Hiding of the controls and the floating text is
 * scheduled through handler messages 2 and 4. A separate handler drives the auto-play countdown to
 * the next video.
 */
package com.gardenor.webediads.player.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.context.ContextUtil;
import com.gardenor.util.resource.ResourcesUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.interfaces.VideoInterface;
import com.gardenor.webediads.player.models.ContentMedia;
import com.gardenor.webediads.player.models.PercentProgressionChecker;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.QualityMedia;
import com.gardenor.webediads.player.models.ResultAPI;
import com.gardenor.webediads.player.models.ToolbarButtonParams;
import com.gardenor.webediads.player.models.VideoSummary;
import com.gardenor.webediads.player.models.tags.ga.TaggingGA;
import com.gardenor.webediads.player.util.MediaPlayerStateWrapper;
import com.gardenor.webediads.player.util.TimeFormat;
import com.gardenor.webediads.player.views.AutoPlayAnimation;
import com.gardenor.webediads.player.views.AutoPlayButton;
import com.gardenor.webediads.player.views.CheckableImageButton;
import com.gardenor.webediads.player.views.ImaCancelButton;
import com.gardenor.webediads.player.views.Languet;
import com.gardenor.webediads.player.views.ToolbarImageButton;
import com.gardenor.webediads.player.views.TypeFacedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The layer is both the click listener for its views and the listener for seek-bar, error,
 * completion and VAST results, so most user and player events end up in the callbacks below.
 */
public class MainPlayerLayer extends Layer implements SeekBar.OnSeekBarChangeListener, MediaPlayerStateWrapper.OnErrorListener, CheckableImageButton.OnCheckedChangeListener, MediaPlayerStateWrapper.OnCompletionListener, Layer.VastResponse {

	private static final String SHARED_VIDEO_PLAYER_NAME = "webediads-videoplayer";
	/**
	 * Forward and rewind step size in milliseconds, so each press moves ten seconds.
	 */
	private static final int SEEK_INTERVAL = 10000;
	private static final int DELAY_BEFORE_HIDING_FLOATING_TEXT = 3000;
	private static final int DELAY_BEFORE_HIDING_HEADERS_AND_FOOTERS = 3000;
	/**
	 * The post-roll overlay appears once the remaining content time is at most this many
	 * milliseconds.
	 */
	private static final int POST_ROLL_ANTICIPATION_DELAY = 11000;

	////////////////////////////////////////////////////////////////////////////
	// Pub => public
	////////////////////////////////////////////////////////////////////////////

	public ImageButton closeButton;
	public ImageButton buttonPlay;
	public ImageButton buttonLike;
	public ImageButton buttonShare;
	public ImageButton buttonFloatingMode;
	public SeekBar seekbar;
	public ImageButton buttonQuality;
	public TypeFacedTextView textVideoLength;
	public TypeFacedTextView textTimeRemaining;
	public TypeFacedTextView floatingText;
	public ViewGroup headerLayout;
	public ViewGroup footerLayout;
	public TypeFacedTextView title_position_1;
	public ViewGroup videoContainer;
	public ViewGroup rightFragment;
	public ViewGroup headerFooterLayout;
	@Nullable
	public MediaRouteButton mediaRouteButton;
	public ViewGroup headerControlsLayout;
	public ViewGroup headerControlsExtraLayout;
	public ViewGroup footerControlsExtraLayout;
	public ViewGroup prerollLayout;
	public ViewGroup nextVideoContainer;
	public AutoPlayButton autoPlayBtn;
	public TypeFacedTextView nextVideoRemainingText;
	public TypeFacedTextView nextTitleText;
	@SuppressWarnings("WeakerAccess")
    public TypeFacedTextView nextVideoNextVideoText;
	public ViewGroup postRollMessageContainer;
	@SuppressWarnings("WeakerAccess")
    public ImageView contentPoster;
	public ImaCancelButton cancelButton;
	@SuppressWarnings("WeakerAccess")
    public LinearLayout qualityChooserContainer;
	public ImageButton buttonForward;
	public ImageButton buttonRewind;
	public CheckableImageButton buttonExpand;

	////////////////////////////////////////////////////////////////////////////
	// Prot => protected
	////////////////////////////////////////////////////////////////////////////

	protected ResultAPI resultFromExternalAPI;
	protected VideoSummary videoSummary;
	protected Languet languet;
	/**
	 * Stays null unless the content has several qualities; the quality button icon is only updated
	 * when it is set.
	 */
	protected String mCurrentQuality;

	////////////////////////////////////////////////////////////////////////////
	// Priv => private
	////////////////////////////////////////////////////////////////////////////

	private int mAutoPlayRemainingTime;
	final VideoInterface videoInterface;
	/**
	 * True while the user drags the seek bar; it blocks updateUI and continueUpdate so the timer
	 * does not overwrite the dragged position.
	 */
	private boolean mSeekBarDragging;
	/**
	 * Kept apart from the layer handler so release and the next-video click can cancel the
	 * countdown without touching the hide messages.
	 */
	private final Handler mRemainingHandler = new Handler();
	/**
	 * Starts true because the constructor ends with play(), which shows the controls.
	 */
	private boolean isControlDisplayed = true;

	private ArrayList<ToolbarButtonParams> mExtraToolbarButtons;

	private final Runnable updateProgressAction = new Runnable() {
		@Override
		public void run() {
			if (getExoPlayerWrapper().isPlaying()) {
				updateUI(getExoPlayerWrapper().getCurrentPosition());
			}
		}
	};

	private Runnable updateRemainingTextTask = new Runnable() {

		final String firstPart = getContext().getString(R.string.webediads_player_remaining_time_first_part);

		final int accentColor = ContextCompat.getColor(getContext(), R.color.webediads_player_auto_play_accent_color);

		@Override
		public void run() {
			// Each run shows the current count, decrements it and reposts itself one second later,
			// so a start value of 5 shows 5, 4, 3, 2, 1 and launches the next video on the sixth
			// run, about five seconds after the first. It stops once the player is closed.
			if (!videoInterface.isAdded()) return;
			if (mAutoPlayRemainingTime > 0) {
				final String remainingText =
						firstPart + " " + getContext().getResources()
								.getQuantityString(R.plurals.webediads_player_remaining_time, mAutoPlayRemainingTime, mAutoPlayRemainingTime);

				nextVideoRemainingText.setText(remainingText, TextView.BufferType.SPANNABLE);

				final Spannable span = (Spannable) nextVideoRemainingText.getText();

				// The colour span starts at the end of the fixed first part, so the space and the
				// plural count text take the accent colour.
				span.setSpan(
						new ForegroundColorSpan(accentColor),
						firstPart.length(),
						remainingText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mAutoPlayRemainingTime--;

				mRemainingHandler.postDelayed(updateRemainingTextTask, TimeUnit.SECONDS.toMillis(1));

			} else {
				launchNextVideo();
			}
		}
	};

	/**
	 * Binds the views, sets up the side panel, skin and summary, then chooses the source and
	 * starts playback; play() runs last so the views it touches are already bound.
	 */
	public MainPlayerLayer(final View videoScreen, final PlayerInterface playerInterface, final PlayerParams params, final VideoInterface videoInterface, final FragmentManager fragmentManager) {
		super(videoScreen, playerInterface, params);

		this.videoInterface = videoInterface;

		// Init views
		headerLayout = videoScreen.findViewById(R.id.webediads_player_header_video);
		footerLayout = videoScreen.findViewById(R.id.webediads_player_footer_video);
		title_position_1 = videoScreen.findViewById(R.id.webediads_player_title_position_1);
		closeButton = videoScreen.findViewById(R.id.webediads_player_close_button);
		buttonLike = videoScreen.findViewById(R.id.webediads_player_like_btn);
		buttonShare = videoScreen.findViewById(R.id.webediads_player_share_btn);
		buttonFloatingMode = videoScreen.findViewById(R.id.webediads_player_floating_mode_btn);
		textVideoLength = videoScreen.findViewById(R.id.webediads_player_length_text);
		textTimeRemaining = videoScreen.findViewById(R.id.webediads_player_remaining_time_text);
		postRollMessageContainer = videoScreen.findViewById(R.id.webediads_player_languet_container);
		seekbar = videoScreen.findViewById(R.id.webediads_player_seekBar);
		buttonQuality = videoScreen.findViewById(R.id.webediads_player_quality_btn);
		buttonExpand = videoScreen.findViewById(R.id.webediads_player_expand_btn);
		buttonPlay = videoScreen.findViewById(R.id.webediads_player_play_btn);
		buttonForward = videoScreen.findViewById(R.id.webediads_player_forward_btn);
		buttonRewind = videoScreen.findViewById(R.id.webediads_player_backward_btn);
		rightFragment = videoScreen.findViewById(R.id.webediads_player_additional_layer_container);
		videoContainer = videoScreen.findViewById(R.id.webediads_player_video_view_container);
		headerFooterLayout = videoScreen.findViewById(R.id.webediads_player_video_main_header_footer);
		prerollLayout = videoScreen.findViewById(R.id.webediads_player_video_preroll_header_footer);
		floatingText = videoScreen.findViewById(R.id.webediads_player_floating_text);
		mediaRouteButton = videoScreen.findViewById(R.id.webediads_player_media_route_buttonn);
		headerControlsLayout = videoScreen.findViewById(R.id.webediads_player_menu_items_container);
		headerControlsExtraLayout = videoScreen.findViewById(R.id.webediads_player_menu_extra_items_container);
		footerControlsExtraLayout = videoScreen.findViewById(R.id.webediads_player_footer_extra_buttons);
		nextTitleText = videoScreen.findViewById(R.id.webediads_player_next_video_title_text);
		nextVideoNextVideoText = videoScreen.findViewById(R.id.webediads_player_next_video_text);
		nextVideoRemainingText = videoScreen.findViewById(R.id.webediads_player_next_video_remaining_text);
		nextVideoContainer = videoScreen.findViewById(R.id.webediads_player_next_video);
		contentPoster = videoScreen.findViewById(R.id.webediads_player_next_video_img);
		autoPlayBtn = videoScreen.findViewById(R.id.webediads_player_auto_play_btn);
		cancelButton = new ImaCancelButton(getContext());
		cancelButton.skin(params.getUiConfiguration());
		qualityChooserContainer = videoScreen.findViewById(R.id.webediads_player_quality_chooser_container);

		languet = new Languet(videoScreen, videoInterface, getUiConfiguration());

		// Hides the preroll and next-video views before the side panel is attached, which may hide
		// the panel again when there is no fragment.
		toggleVisibility();

		// Add additional layer
		attachAdditionalLayout(fragmentManager, playerInterface.getAdditionalLayout(getCurrentStep()));

		// Only non-TV devices get the extra toolbar buttons and the like, share, expand and
		// seek-bar listeners; on TV the remote keys drive playback instead.
		if (!getResources().getBoolean(R.bool.webediads_player_is_TV)) {
			refreshUiConfiguration();
		} else {
			// On TV, the play/pause key shows the controls and clicks the play button
			final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && event.getAction() == KeyEvent.ACTION_DOWN) {
						showControls();

						buttonPlay.requestFocus();
						buttonPlay.performClick();
						return true;
					}
					return false;
				}
			};

			buttonPlay.setOnKeyListener(onKeyListener);
			buttonForward.setOnKeyListener(onKeyListener);
			buttonRewind.setOnKeyListener(onKeyListener);
			closeButton.setOnKeyListener(onKeyListener);
		}

		// Bind click / touch events
		videoContainer.setOnClickListener(this);
		buttonPlay.setOnClickListener(this);

		if (buttonRewind != null) {
			buttonRewind.setOnClickListener(this);
		}
		if (buttonForward != null) {
			buttonForward.setOnClickListener(this);
		}

		closeButton.setOnClickListener(this);

		// Every child of the languet container forwards its clicks to onClick.
		for (int i = 0; i < postRollMessageContainer.getChildCount(); i++) {
			postRollMessageContainer.getChildAt(i).setOnClickListener(this);
		}

		MainUiHandler.handleSkinConfiguration(this);

		videoSummary = new VideoSummary();
		videoSummary.setOrientation(getResources().getConfiguration().orientation);
		// Marks the summary as post-roll when the runtime type is PostrollPlayerLayer, so
		// subclasses share this constructor.
		videoSummary.setIsPostroll(this instanceof PostrollPlayerLayer);

		applyPlayerParams();

		play();
	}

	/**
	 * Pauses playback and fills the chooser with one card per available quality. A card click
	 * switches quality, which resumes playback, and saves the choice under the "quality" key that
	 * applyPlayerParams reads on the next start. A click on the chooser background just hides it
	 * and resumes.
	 */
	private void showQualityChooser() {
		pause();
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String quality = String.valueOf(v.getTag());
				changeVideoQuality(quality);

				final SharedPreferences preferences = getContext().getSharedPreferences(SHARED_VIDEO_PLAYER_NAME, Context.MODE_PRIVATE);
				preferences.edit().putString("quality", quality).apply();

				qualityChooserContainer.setVisibility(View.INVISIBLE);
			}
		};

		qualityChooserContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				qualityChooserContainer.setVisibility(View.INVISIBLE);
				play();
			}
		});

		// Cards from an earlier opening are removed first so the list never shows duplicates.
		qualityChooserContainer.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getContext());

		for (final String quality : getPlayerParams().getContentMedia().getQualities()) {
			final TextView textView = (TextView) inflater.inflate(R.layout.webedias_player_quality_card, qualityChooserContainer, false);
			textView.setText(quality);
			textView.setTag(quality);
			textView.setOnClickListener(onClickListener);

			// Highlights the card of the quality now playing.
			if (quality.equals(mCurrentQuality)) {
				textView.setBackgroundResource(R.drawable.webediads_player_quality_bg_pressed);
			}

			qualityChooserContainer.addView(textView);
		}

		qualityChooserContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the side panel by giving it the drawer width dimension and hiding the title, or closes
	 * it with width 0 and shows the title again. onClick treats a width above 0 as open.
	 */
	private void switchRightFragmentState(final CheckableImageButton checkableImageButton) {
		MainUiHandler.enableAnimations(this);
		if (!checkableImageButton.isChecked()) {
			rightFragment.getLayoutParams().width = 0;
			rightFragment.requestLayout();
			title_position_1.setVisibility(View.VISIBLE);
		} else {
			rightFragment.getLayoutParams().width = rightFragment.getResources().getDimensionPixelSize(R.dimen.webediads_player_right_drawer_width);
			rightFragment.requestLayout();
			title_position_1.setVisibility(View.INVISIBLE);
		}

		requestForHidingHeadersInAWhile();
	}

	/**
	 * The UI configuration gets the first chance to give an icon. If it returns 0, the drawable is
	 * found by name, so quality "HD" looks for webediads_player_bt_hd. If that lookup also gives
	 * 0, the icon stays as it was.
	 */
	private void updateQualityButtonIcon() {

		if (mCurrentQuality == null || buttonQuality == null) {
			return;
		}

		int resourceId = getPlayerParams().getUiConfiguration().getQualityButtonRes(mCurrentQuality);

		if (resourceId == 0) {
			final String buttonRes = "webediads_player_bt_" + mCurrentQuality.toLowerCase();
			resourceId = ResourcesUtil.getResourceId(R.drawable.class, buttonRes);
		}

		if (resourceId != 0) {
			buttonQuality.setImageResource(resourceId);

			if (getPlayerParams().getUiConfiguration().colorQualityButtons()) {
				MainUiHandler.colorButton(this, buttonQuality);
			}
		}
	}

	/**
	 * Stores the position in whole seconds as the summary's max position (65432 ms gives 65). It
	 * then sets the seek bar and both time labels and re-checks the post-roll countdown.
	 */
	private void updateUI(final int position) {
		if (getExoPlayerView() == null || mSeekBarDragging) {
			return;
		}

		getVideoSummary().setMaxPosition(position / 1000);

		final int duration = getExoPlayerWrapper().getDuration();

		// Progress uses milliseconds because onReadyToPlay sets the seek bar max to the duration
		// in milliseconds.
		if (seekbar != null && duration > 0) {
			// Display the current progress of play
			seekbar.setProgress(position);

			final int percent = getExoPlayerWrapper().getBufferPercentage();
			// Turns the buffered percentage into the same millisecond scale: 40 percent of 200000
			// ms gives a secondary progress of 80000.
			seekbar.setSecondaryProgress(percent * duration / 100);
		}

		if (textTimeRemaining != null) {
			textTimeRemaining.setText("- " + TimeFormat.getInstance().stringForTime(duration - position));
		}

		if (textVideoLength != null) {
			textVideoLength.setText(TimeFormat.getInstance().stringForTime(position));
		}

		adjustPostRollMessageCountDown(duration, position);
	}

	/**
	 * Clears both extra containers first so repeated calls do not stack buttons. Each button is
	 * appended at the end of the header row when its position is TOP, and of the footer row for
	 * any other position. Clicks land in onClick, where isExtraToolbarButtonId recognises the ids.
	 */
	protected void addExtrasToolbarIcons() {
		removeAllExtraToolbarButtons();

		if (IterUtil.isEmpty(mExtraToolbarButtons)) {
			return;
		}

		for (ToolbarButtonParams extra : mExtraToolbarButtons) {
			final ToolbarImageButton toolbarIcon = new ToolbarImageButton(getContext());
			toolbarIcon.setId(extra.getId());
			toolbarIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), extra.getButtonRes()));
			toolbarIcon.setOnClickListener(this);
			toolbarIcon.setCanColor(extra.canColor());

			final ViewGroup parentLayout;

			if (extra.getPosition() == ToolbarButtonParams.TOP) {
				parentLayout = headerControlsExtraLayout;
			} else {
				parentLayout = footerControlsExtraLayout;
			}

			parentLayout.addView(toolbarIcon, parentLayout.getChildCount());
		}
	}

	/**
	 * Called each second and while scrubbing. It shows the languet with the remaining time when a
	 * post-roll follows and the end is near, and hides it otherwise.
	 */
	protected void adjustPostRollMessageCountDown(final int duration, final int newPosition) {
		if (canShowLanguet(duration, newPosition)) {
			final String countDownMessage = getCountDownMessage(duration - newPosition);

			languet.setTopLabel(countDownMessage);
			displayLanguet();
		} else {
			languet.hide();
		}
	}

	/**
	 * Picks the source in order of priority: a local download when local playing is enabled and a
	 * local URL exists, then the remembered or default quality when there are several qualities,
	 * and otherwise the full quality list. The quality button is visible only in the middle case.
	 */
	protected void applyPlayerParams() {
		setFloatingInformation(getPlayerParams().getFloatingText());
		setOrientation(getResources().getConfiguration().orientation);
		final String prerollVastUrl;

		if (getPlayerParams().hasPrerollVastUrl()) {
			prerollVastUrl = getPlayerParams().getContentMedia().getPrerollVastUrl();
		} else {
			prerollVastUrl = null;
		}

		final boolean canPlayDownloadedVideo = getPlayerParams().isLocalPlayingEnabled() && !TextUtils.isEmpty(getPlayerParams().getContentMedia().getContentLocalURL());

		if (canPlayDownloadedVideo) {
			if (buttonQuality != null) {
				buttonQuality.setVisibility(View.GONE);
			}

			setVideoURI(prerollVastUrl, getPlayerParams().getContentMedia().getContentLocalURL());
		} else if (getPlayerParams().getContentMedia().hasMultipleQualities()) {
			final SharedPreferences preferences = getContext().getSharedPreferences(SHARED_VIDEO_PLAYER_NAME, Context.MODE_PRIVATE);
			// Uses the quality saved by the chooser; the player default is used when none was
			// saved.
			mCurrentQuality = preferences.getString("quality", getPlayerParams().getDefaultVideoQuality());

			// A saved quality that this content does not offer is replaced by the content's
			// default quality, when it has one.
			if (!getPlayerParams().getContentMedia().hasQuality(mCurrentQuality)) {
				final QualityMedia defaultQuality = getPlayerParams().getContentMedia().getDefault();
				if (defaultQuality != null) {
					mCurrentQuality = defaultQuality.getContentQuality();
				}
			}

			updateQualityButtonIcon();

			if (buttonQuality != null) {
				buttonQuality.setVisibility(View.VISIBLE);
				buttonQuality.setOnClickListener(this);
			}

			setVideoURI(prerollVastUrl, getPlayerParams().getContentMedia().getContentURL(mCurrentQuality));
		} else {
			if (buttonQuality != null) {
				buttonQuality.setVisibility(View.GONE);
			}

			setVideoURI(prerollVastUrl, getPlayerParams().getContentMedia().getQualityMedias());
		}

		setVideoTitle(getPlayerParams().getContentMedia().getContentTitle());
		setContentId(getPlayerParams().getContentMedia().getContentId());
		setVideoInfos(getPlayerParams().getContentMedia().getContentTitle(),
				getPlayerParams().getChromecastImageHdUrl(),
				getPlayerParams().getChromecastImageLdUrl());
	}

	/**
	 * Does nothing once the video interface is no longer added. Without a fragment it hides the
	 * side panel and collapses the expand button to zero width, so no control can open an empty
	 * panel.
	 */
	public void attachAdditionalLayout(final FragmentManager fragmentManager, final Fragment additionalFragment) {
		if (videoInterface.isAdded()) {
			if (additionalFragment != null) {
				fragmentManager
						.beginTransaction()
						.replace(rightFragment.getId(), additionalFragment)
						.commitAllowingStateLoss();
			} else {
				rightFragment.setVisibility(View.GONE);
				if (buttonExpand != null) {
					buttonExpand.setVisibility(View.INVISIBLE);
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonExpand.getLayoutParams();
					layoutParams.width = 0;
				}
			}
		}
	}

	public boolean canShowLanguet(int duration, int newPosition) {
		return isPostrollFollowing() && isTimeForNextAdLanguet(duration, newPosition);
	}

	/**
	 * An empty or null quality leaves the source alone and only resumes playback. Otherwise the
	 * loading screen is shown, the icon updated and the source switched before playing.
	 */
	public void changeVideoQuality(final String quality) {
		if (!TextUtils.isEmpty(quality)) {
			showLoadingScreen();
			mCurrentQuality = quality;
			updateQualityButtonIcon();
			setVideoURI(getPlayerParams().getContentMedia().getContentURL(mCurrentQuality));
			play();
		} else {
			play();
		}
	}

	protected void close() {
		getVideoSummary().setExitReason(VideoSummary.ExitReason.USER_EXIT);
		getPlayerInterface().onCloseButtonClicked();
	}

	@Override
	protected boolean continueUpdate() {
		return !mSeekBarDragging;
	}

	/**
	 * The analytics event is raised only when the languet goes from hidden to shown, not on every
	 * second it stays up.
	 */
	protected void displayLanguet() {
		if (!languet.isVisible()) {
			languet.display();
			raiseGoogleAnalyticsEvent("video-postroll", "preview-overlay-appears");
		}
	}

	/**
	 * Runs only while playing, so a paused player neither moves the UI nor emits progress tags.
	 */
	@Override
	protected void eachSecondProgress(final int newPosition) {
		if (getExoPlayerWrapper().isPlaying()) {
			updateUI(newPosition);
			handleTagging(newPosition);
		}
	}

	public void fixControls() {
		MainUiHandler.showHeaderAndFooter(this, false);
		isControlDisplayed = true;
	}

	/**
	 * The argument is the remaining time in milliseconds, cut to whole seconds: 10500 gives 10. It
	 * is put into the custom post-roll message when present, otherwise into the default string,
	 * using String.format.
	 */
	protected String getCountDownMessage(final int newPosition) {
		final int seconds = newPosition / 1000;
		final String postrollTextSrc;

		if (getPlayerParams().getVideoPostrollMessage() != null) {
			postrollTextSrc = getPlayerParams().getVideoPostrollMessage();
		} else {
			postrollTextSrc = getContext().getResources().getString(R.string.webediads_player_default_postroll_message);
		}

		return String.format(postrollTextSrc, seconds);
	}

	public ResultAPI getResultFromExternalAPI() {
		return resultFromExternalAPI;
	}

	/**
	 * Collects only the direct ImageButton children of the header controls row.
	 */
	public ArrayList<ImageButton> getToolbarIcons() {
		final ArrayList<ImageButton> icons = new ArrayList<>();
		for (int i = 0; i < headerControlsLayout.getChildCount(); i++) {
			View child = headerControlsLayout.getChildAt(i);
			if (child instanceof ImageButton) {
				icons.add((ImageButton) child);
			}
		}
		return icons;
	}

	public VideoSummary getVideoSummary() {
		return videoSummary;
	}

	@Override
	protected void handleMessages(final Message message) {
		switch (message.what) {
			// Hide headers and footers
			case 2:
				getHandler().removeMessages(2);
				hideControls();
				break;

			// Hide floating text
			case 4:
				floatingText.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
	}

	/**
	 * The checker returns every percentage mark crossed by this position. The first loop marks
	 * each one as viewed in the summary. The second loop raises one analytics action per mark, so
	 * latestPercentProgression ends as the last mark in the list.
	 */
	protected void handleTagging(final int newPosition) {
		if (percentProgressionChecker != null) {
			List<Integer> percents = percentProgressionChecker.getPercentageWhen(newPosition);

			for (int i = 0; i < percents.size(); i++) {
				getVideoSummary().setSegmendViewed(percents.get(i));
			}

			for (int i = 0; i < percents.size(); i++) {
				latestPercentProgression = percents.get(i);
				raiseGoogleAnalyticsEvent(TaggingGA.Content.Actions.getAction(percents.get(i)));
			}
		}
	}

	public void hideControls() {
		MainUiHandler.hideHeaderAndFooter(this);
		isControlDisplayed = false;
	}

	public boolean isControlDisplayed() {
		return isControlDisplayed;
	}

	/**
	 * A linear scan over the configured extra buttons; with no extras configured it returns false.
	 */
	protected boolean isExtraToolbarButtonId(final int viewId) {
		if (!IterUtil.isEmpty(mExtraToolbarButtons)) {
			for (ToolbarButtonParams buttonParams : mExtraToolbarButtons) {
				if (buttonParams.getId() == viewId) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * False when no VAST model has been loaded; otherwise true for a pending or ready post-roll.
	 */
	public boolean isPostrollFollowing() {
		return (getVastModel() != null && (getVastModel().hasPendingPostroll() || getVastModel().hasPostroll()));
	}

	public void launchNextVideo() {
		launchVideoAtPosition(getPlayerParams().getVideoPosition() + 1);
	}

	/**
	 * Notifies the video interface first, then sends the Next event with the video position read
	 * from the player params.
	 */
	public void launchVideoAtPosition(final int position) {
		videoInterface.onVideoAtPosition(position);

		final Bundle bundle = new Bundle();
		bundle.putInt("WEBEDIADS_BUNDLE_NEXT_VIDEO_POSITION", getPlayerParams().getVideoPosition());

		raisePlayerEvent(PlayerEvent.Next, bundle);
	}

	protected void like() {
		raisePlayerEvent(PlayerEvent.Favor);
	}

	@Override
	public void onCheckedChanged(final CheckableImageButton buttonView, final boolean isChecked) {
		final int id = buttonView.getId();

		if (id == R.id.webediads_player_expand_btn) {
			switchRightFragmentState(buttonView);
		}
	}

	/**
	 * On TV, a click while the controls are hidden only reveals them, so the first press never
	 * triggers the focused button. Clicks on the video area and the close button return early.
	 * Every other click reschedules the hiding of the controls at the end.
	 */
	@Override
	public void onClick(final View v) {
		if (getResources().getBoolean(R.bool.webediads_player_is_TV) && !isControlDisplayed()) {
			showControls();
			return;
		}

		final int id = v.getId();
		if (id == R.id.webediads_player_video_view_container) {
			// Check if the right panel is opened. If so, close it
			if (rightFragment.getLayoutParams().width > 0) {
				if (buttonExpand != null) {
					buttonExpand.toggle();
				}
			} else {
				toggleControls();
			}
			return;
		} else if (id == R.id.webediads_player_close_button) {
			close();
			return;
		} else if (id == R.id.webediads_player_play_btn) {
			if (getExoPlayerWrapper().isPlaying()) {
				pause();
			} else {
				resume();
			}
		} else if (id == R.id.webediads_player_like_btn) {
			like();
		} else if (id == R.id.webediads_player_share_btn) {
			share();
		} else if (id == R.id.webediads_player_floating_mode_btn) {
			// The floating mode button only delays the hiding of the controls
		} else if (id == R.id.webediads_player_forward_btn) {
			// Forward adds ten seconds with no upper clamp here; updateUI is called at once so the
			// labels move without waiting for the next timer tick.
			final int position = getExoPlayerWrapper().getCurrentPosition() + SEEK_INTERVAL;
			getExoPlayerWrapper().seekTo(position);
			updateUI(position);
		} else if (id == R.id.webediads_player_backward_btn) {
			// Rewind is clamped at zero, so from 4000 ms it seeks to 0, not -6000.
			final int position = Math.max(0, getExoPlayerWrapper().getCurrentPosition() - SEEK_INTERVAL);
			getExoPlayerWrapper().seekTo(position);
			updateUI(position);
		} else if (id == R.id.webediads_player_quality_btn) {
			showQualityChooser();

			Bundle args = new Bundle();
			// Sends the quality button's own id, so listeners can read it with the same key used
			// for extra toolbar buttons.
			args.putInt("WEBEDIADS_BUNDLE_EXTRA_TOOLBAR_BUTTON_ID", id);

			raisePlayerEvent(PlayerEvent.Quality, args);
		} else if (isExtraToolbarButtonId(id)) {
			Bundle args = new Bundle();
			args.putInt("WEBEDIADS_BUNDLE_EXTRA_TOOLBAR_BUTTON_ID", id);

			raisePlayerEvent(PlayerEvent.ExtraToolbarButtonClicked, args);
		}

		requestForHidingHeadersInAWhile();
	}

	@Override
	public void onCompletion(final MediaPlayerStateWrapper mediaPlayer) {
		onVideoEnded();
	}

	/**
	 * Marks the exit as an error, reports what and extra to analytics, stops and releases the
	 * player, then tells the player interface.
	 */
	@Override
	public boolean onError(final MediaPlayerStateWrapper mediaPlayer,
						   final int what, final int extra) {
		buttonPlay.setSelected(false);
		getVideoSummary().setExitReason(VideoSummary.ExitReason.ERROR);
		raiseGoogleAnalyticsEventCrash("video-content", "crash", "What : " + what + " Extra : " + extra);
		stop();
		release();

		getPlayerInterface().onMainContentVideoError(what, extra);
		return true;
	}

	@Override
	public void onPrepared(final MediaPlayerStateWrapper mediaPlayer) {
		onReadyToPlay();
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
								  final boolean fromUser) {
		// Progress changes made by updateUI through setProgress are ignored here; only a drag
		// seeks, so playback does not jump back on every tick.
		if (mSeekBarDragging) {
			// user is dragging the seek bar, update the progress
			getExoPlayerWrapper().seekTo(progress);

			int duration = getExoPlayerWrapper().getDuration();

			if (textTimeRemaining != null) {
				textTimeRemaining.setText("- " + TimeFormat.getInstance().stringForTime(duration - progress));
			}

			if (textVideoLength != null) {
				textVideoLength.setText(TimeFormat.getInstance().stringForTime(progress));
			}

			adjustPostRollMessageCountDown(duration, progress);

			raisePlayerEvent(PlayerEvent.Move);
		}
	}

	/**
	 * Sets the seek bar max to the duration in milliseconds, so seek-bar progress values can be
	 * passed to seekTo as they are. The summary keeps the duration in seconds.
	 */
	@Override
	protected void onReadyToPlay() {
		super.onReadyToPlay();

		int duration = getExoPlayerWrapper().getDuration();
		getVideoSummary().setDuration(duration / 1000);

		seekbar.setMax(duration);
		seekbar.setSecondaryProgress(0);

		updateUI(getExoPlayerWrapper().getCurrentPosition());
	}

	/**
	 * Cancels the pending hide message so the controls stay visible during the drag, and counts
	 * the scrub in the summary.
	 */
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		mSeekBarDragging = true;
		// remove message Hide from handler
		getHandler().removeMessages(2);
		getVideoSummary().setHasBeenScrubbed(true);
		getVideoSummary().incrementScrubbedCount();
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		mSeekBarDragging = false;
		startEachSecondTimer();
		requestForHidingHeadersInAWhile();
		raiseGoogleAnalyticsEvent("seek");
	}

	@Override
	public void onVastError(final Exception e) {
		raiseGoogleAnalyticsEventCrash("video-postroll", "crash", e.getMessage());
		sendVastErrorEvent(getPlayerParams().getContentMedia().getPostrollVastUrl(), e);
	}

	/**
	 * When a post-roll is present, it is prepared. Without languet data the method stops there.
	 * Otherwise the bottom label is applied when present, and the extra data is handed to the
	 * player interface.
	 */
	@Override
	public void onVastSuccess() {
		hitEventualBlackAd();

		if (getVastModel().hasPostroll()) {
			getVastModel().prepare();

			if (!getVastModel().hasLanguetData()) {
				return;
			}

			final String bottomLabel = getVastModel().getLanguetData().getBottomLabel();
			if (bottomLabel != null) {
				languet.setBottomLabel(bottomLabel);
			}

			final String extraData = getVastModel().getLanguetData().getExtraData();
			getPlayerInterface().onExtraDataNeeded(extraData);
		}
	}

	/**
	 * Records completion and the exit reason before stopping and moving the video interface to its
	 * next step.
	 */
	@Override
	protected void onVideoEnded() {
		getVideoSummary().setCompleted(true);
		getVideoSummary().setExitReason(VideoSummary.ExitReason.VIDEO_COMPLETED);

		stop();

		if (videoInterface != null) {
			videoInterface.onStepCompleted();
		}

		buttonPlay.setSelected(false);
	}

	@Override
	public void onVideoViewChanged() {
		super.onVideoViewChanged();
	}

	/**
	 * Each pause marks the summary and increments its pause count, so pausing from the quality
	 * chooser counts as well.
	 */
	@Override
	public void pause() {
		super.pause();
		buttonPlay.setSelected(false);
		raiseGoogleAnalyticsEvent("pause");
		getVideoSummary().setHasBeenPaused(true);
		getVideoSummary().incrementPauseCount();
	}

	@Override
	public void play() {
		super.play();

		// On TV, focus goes to the close button unless the play button already has it.
		if (getResources().getBoolean(R.bool.webediads_player_is_TV) && !buttonPlay.hasFocus()) {
			closeButton.requestFocus();
		}
		buttonPlay.setSelected(true);
		showFloatingText();
		showControls();
		getVideoSummary().setVideoTitle(getPlayerParams().getContentMedia().getContentTitle());
	}

	/**
	 * Registers this layer as the VAST listener before loading, so the result reaches
	 * onVastSuccess or onVastError. This allows the countdown to appear before the content ends.
	 */
	public void preloadPostrollVastModel() {
		if (!getPlayerParams().hasPostrollVastUrl()) {
			return;
		}

		// Load the Postroll video soon to be able to give a count down
		setVastResponse(this);
		loadVastModel(getPlayerParams().getContentMedia().getPostrollVastUrl());
	}

	/**
	 * Called from the constructor on non-TV devices; it reads the extra toolbar buttons and binds
	 * the listeners. Like and share are hidden when the UI configuration disables them.
	 */
	public void refreshUiConfiguration() {
		mExtraToolbarButtons = getUiConfiguration().getExtraToolbarButtons();
		addExtrasToolbarIcons();

		buttonExpand.setOnCheckedChangeListener(this);

		// Bind click events
		if (getUiConfiguration().hasLikeButton()) {
			buttonLike.setOnClickListener(this);
		} else {
			buttonLike.setVisibility(View.GONE);
		}

		if (getUiConfiguration().hasShareButton()) {
			buttonShare.setOnClickListener(this);
		} else {
			buttonShare.setVisibility(View.GONE);
		}

		buttonFloatingMode.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(this);

		MainUiHandler.centerTitle(this);
	}

	protected void reinitializeData() {
		floatingText.setVisibility(View.INVISIBLE);
		setVideoTitle("");

		languet.hide();
	}

	/**
	 * Removes the pending hide messages and the auto-play countdown, so none of them fires on
	 * views of a released player.
	 */
	@Override
	public void release() {
		super.release();
		mHandler.removeMessages(2);
		mHandler.removeMessages(4);
		mRemainingHandler.removeCallbacks(updateRemainingTextTask);
	}

	protected void removeAllExtraToolbarButtons() {
		if (headerControlsExtraLayout != null) {
			headerControlsExtraLayout.removeAllViews();
		}

		if (footerControlsExtraLayout != null) {
			footerControlsExtraLayout.removeAllViews();
		}
	}

	/**
	 * The pending message is removed before sending, so only one hide stays queued and each
	 * interaction restarts the three-second wait.
	 */
	public void requestForHidingHeadersInAWhile() {
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessageDelayed(2, DELAY_BEFORE_HIDING_HEADERS_AND_FOOTERS);
	}

	public void resume() {
		play();
		raiseGoogleAnalyticsEvent("resume");
	}

	public void setContentId(final String contentId) {
		videoSummary.setVideoId(contentId);
	}

	public void setFloatingInformation(final String floatingText) {
		if (floatingText != null) {
			this.floatingText.setText(floatingText);
		}
	}

	@Override
	public void setOrientation(final int orientation) {
		MainUiHandler.setOrientation(this, orientation);
	}

	/**
	 * The thumbnail is loaded into the languet only when the result carries a thumbnail URL.
	 */
	public void setResultFromExternalAPI(final ResultAPI resultFromExternalAPI) {
		this.resultFromExternalAPI = resultFromExternalAPI;
		if (resultFromExternalAPI.getThumbnailURL() != null) {
			languet.loadImage(resultFromExternalAPI.getThumbnailURL());
		}
	}

	public void setVideoTitle(final String title) {
		title_position_1.setText(title);
	}

	protected void share() {
		final Bundle bundle = new Bundle();
		bundle.putString("WEBEDIADS_BUNDLE_VIDEO_CODE", getPlayerParams().getContentMedia().getContentId());

		raisePlayerEvent(PlayerEvent.Share, bundle);
		raiseGoogleAnalyticsEvent("share");
		getVideoSummary().setDidShare(true);
	}

	public void showControls() {
		MainUiHandler.showHeaderAndFooter(this);
		isControlDisplayed = true;
	}

	/**
	 * Shows the floating text only when it has content, and queues message 4 to hide it after
	 * three seconds.
	 */
	protected void showFloatingText() {
		if (floatingText.getText() != null && !floatingText.getText().equals("")) {
			floatingText.setVisibility(View.VISIBLE);
			getHandler().sendEmptyMessageDelayed(4, DELAY_BEFORE_HIDING_FLOATING_TEXT);
		}
	}

	/**
	 * Fills the next-video card and starts the countdown. When called on the thread that owns the
	 * handler, the posted task runs only after this method returns, so the animation duration is
	 * set from the full, not yet decremented, number of seconds. Tapping the card cancels the
	 * countdown and launches the next video at once.
	 */
	public void showNextContentMediaInfo() {
		final ContentMedia nextContentMedia = getPlayerParams().getNextContentMedia();

		mAutoPlayRemainingTime = getResources().getInteger(R.integer.webediads_player_auto_play_remaining_time);

		nextTitleText.setText(nextContentMedia.getContentTitle());

		final AppCompatActivity activity = ContextUtil.toAppCompatActivity(getContext());
		if (activity != null) {
			Glide.with(activity)
					.load(nextContentMedia.getContentPoster())
					.into(contentPoster);
		}

		mRemainingHandler.post(updateRemainingTextTask);

		final Animation animation = new AutoPlayAnimation(autoPlayBtn);
		animation.setDuration(TimeUnit.SECONDS.toMillis(mAutoPlayRemainingTime));
		autoPlayBtn.startAnimation(animation);

		nextVideoContainer.setVisibility(View.VISIBLE);

		nextVideoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mRemainingHandler.removeCallbacks(updateRemainingTextTask);
				launchNextVideo();
			}
		});
	}

	/**
	 * With duration 120000 and position 110000, 10000 ms remain, which is within the 11000 ms
	 * window, so it returns true.
	 */
	public boolean isTimeForNextAdLanguet(int duration, int newPosition) {
		return (duration - newPosition) <= POST_ROLL_ANTICIPATION_DELAY;
	}

	/**
	 * A header that has been moved off its rest position (non-zero translation) counts as hidden,
	 * so the controls are shown; otherwise they are hidden.
	 */
	public void toggleControls() {
		if (headerLayout.getTranslationY() != 0) {
			showControls();
		} else {
			hideControls();
		}
	}

	protected void toggleVisibility() {
		prerollLayout.setVisibility(View.GONE);
		rightFragment.setVisibility(View.VISIBLE);
		nextVideoContainer.setVisibility(View.GONE);
	}

	/**
	 * Does nothing on TV or when the id is not inside the header controls row. The button is
	 * recoloured only when it allows colouring.
	 */
	public void updateToolbarButton(@IdRes int buttonId, @DrawableRes int drawableRes) {
		if (headerControlsLayout != null && !getResources().getBoolean(R.bool.webediads_player_is_TV)) {
			final ToolbarImageButton button = headerControlsLayout.findViewById(buttonId);
			if (button != null) {
				button.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableRes));

				if (button.canColor()) {
					MainUiHandler.colorActionBarButton(this, button);
				}
			}
		}
	}
}

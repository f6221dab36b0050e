/*
 * Leanback TV details screen for one game: it reads the game from the launching intent, shows an
 * overview row with a blurred window background, and asks for more data over the EventBus.
 * onCreate parses the game, builds the adapter and presenters, starts the Glide loads and posts
 * the requests. Replies reach the subscriber methods only between onStart and onStop. A full Game
 * refreshes the overview row and may add a trailer button, a video Content appends a row, and an
 * error for screen 14 closes the activity. The overview image and the entrance transition wait on
 * the two cover loads, which share state through updateOverviewImage.
 */
package com.quabezo.ui.tv.fragment;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import presenters.DetailsDescriptionPresenter;
import ui.presenters.DetailsLogoPresenter;
import ui.presenters.MoreItemPresenter;
import ui.presenters.VideoCardPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.tv.activity.VerticalGridActivity;
import com.quabezo.ui.tv.util.PaletteInfo;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.collection.IterUtil;

import app.image.BackgroundTarget;
import app.image.DetailsImageRow;
import com.bumptech.glide.request.target.SimpleTarget;

import app.support.BatchTracker;

import image.transform.BlurTransformation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.request.transition.Transition;

import deeplink.Navigator;

public class GameDetailsFragment extends DetailsFragment {

	/**
	 * Used both as the Action id checked by the click listener and as the key in the
	 * SparseArrayObjectAdapter built in onGameLoaded.
	 */
	private static final int ACTION_WATCH_TRAILER = 1;

	/**
	 * Replaced by onGameLoaded when a Game with the same id arrives.
	 */
	private Game game;
	private PaletteInfo palette;

	private Drawable defaultBackground;
	/**
	 * Filled by the two Glide targets; updateOverviewImage shows them only once both are non-null.
	 */
	private Drawable thumbImage;
	private Drawable coverImage;
	private Drawable placeholder;
	/**
	 * Its visible flag works as a switch in updateOverviewImage: true shows the placeholder, false
	 * waits for the loaded cover and thumbnail.
	 */
	private DetailsImageRow overviewItem;
	private ArrayObjectAdapter adapter;
	private ClassPresenterSelector presenterSelector;
	private Content<Video> videoContent;
	private Target<Bitmap> backgroundTarget;
	private BackgroundManager backgroundManager;

	/**
	 * Gives Video items a card presenter and anything else, namely the integer see-more marker
	 * added in addVideosRow, a MoreItemPresenter; a new presenter is built on each call.
	 */
	private class VideoPresenterSelector extends PresenterSelector {

		@Override
		public Presenter getPresenter(Object object) {
			if (object instanceof Video){
				return new VideoCardPresenter(GameDetailsFragment.this, false);
			} else {
				return new MoreItemPresenter();
			}
		}

	}

	/**
	 * Falls back step by step: the game's image URL, then the first entry of its image list, then
	 * the cover URL. For example, an empty image URL with a null image list yields the cover URL,
	 * and if that is empty too, loadBackground shows the default background.
	 */
	private String resolveImageUrl(){
		String url = game.getImageUrl();
		if (TextUtils.isEmpty(url)){
			if(!(game.getImages() == null
					|| IterUtil.isEmpty(game.getImages().getData()))){
				//noinspection ConstantConditions
				url = game.getImages().getData().get(0).getImageUrl();
			}
			if (TextUtils.isEmpty(url)) {
				url = game.getCoverUrl();
			}
		}
		return url;
	}

	/**
	 * Builds a screen-14 event carrying the game id and the "videos" artifact; requestVideos pages
	 * it, and the see-more click hands it to the grid activity.
	 */
	private JVActionEvent createVideosEvent() {
		final Bundle bundle = new Bundle(2);
		bundle.putInt("beanId", game.getId());
		bundle.putString("artifact", "videos");
		return new JVActionEvent.Builder(14).data(bundle).build();
	}

	/**
	 * Order matters: the adapter and its selector must exist before presenters are registered and
	 * the overview row is added, and loadBackground needs the target set up by initBackground.
	 */
	private void setupContent() {
		setupAdapter();
		setupOverviewPresenter();
		setupOverview();
		setupListRowPresenter();

		loadBackground(game.getCoverUrl());

		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
									  RowPresenter.ViewHolder rowViewHolder, Row row) {
				// Videos open the player directly; any other item is the see-more card, which
				// opens a vertical grid for the full list.
				if (item instanceof Video) {
					Navigator.openVideo(getActivity(), (Video) item);
				} else {
					final Intent intent =
							VerticalGridActivity.createIntent(getActivity(), createVideosEvent(), 13, getString(R.string.block_videos_title), null);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * Posts two screen-14 events, one with only the game id and one asking for the first page of
	 * 10 videos, so replies and errors to either reach onContent and onError.
	 */
	private void requestVideos() {
		final Bundle bundle = new Bundle(1);
		bundle.putInt("beanId", game.getId());
		EventBus.getDefault().post(new JVActionEvent.Builder(14).data(bundle).build());

		final JVActionEvent actionEvent = createVideosEvent();
		actionEvent.setPage(1);
		actionEvent.setPerPage(10);

		EventBus.getDefault().post(actionEvent);
	}

	/**
	 * The BackgroundTarget is sized to the display so the blurred bitmap fills the attached
	 * window.
	 */
	private void initBackground() {
		backgroundManager = BackgroundManager.getInstance(getActivity());
		backgroundManager.attach(getActivity().getWindow());
		defaultBackground = ContextCompat.getDrawable(getActivity(), R.drawable.default_bg);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		backgroundTarget = new BackgroundTarget(backgroundManager, metrics.widthPixels, metrics.heightPixels);
	}

	private void cancelNotification(int notifId) {
		// -1 is the default when the intent carries no notification id, meaning there is nothing
		// to cancel.
		if (notifId != -1){
			NotificationManager notificationManager =
					(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notifId);
		}
	}

	private void setupAdapter() {
		presenterSelector = new ClassPresenterSelector();
		adapter = new ArrayObjectAdapter(presenterSelector);
		setAdapter(adapter);
	}

	/**
	 * With no cover URL the row is marked visible and shows the placeholder at once. Otherwise it
	 * stays hidden while the same cover loads twice at thumbnail size, once blurred and once
	 * center-cropped, and each target calls updateOverviewImage. The row goes in at index 0, which
	 * onGameLoaded reads back.
	 */
	private void setupOverview() {
		overviewItem = new DetailsImageRow(game);

		if (TextUtils.isEmpty(game.getCoverUrl())) {
			overviewItem.setVisible(true);
			updateOverviewImage();
		} else {
			// Prepare images for overview.
			final int width = getResources().getDimensionPixelSize(R.dimen.tv_detail_thumb_width);
			final int height = getResources().getDimensionPixelSize(R.dimen.tv_detail_thumb_height);
			overviewItem.setVisible(false);

			Glide.with(GameDetailsFragment.this)
					.load(game.getCoverUrl())
					.dontAnimate()
					.transform(new BlurTransformation(), new CenterCrop())
					.into(new ThumbnailTarget(width, height));

			Glide.with(GameDetailsFragment.this)
					.load(game.getCoverUrl())
					.dontAnimate()
					.centerCrop()
					.into(new CoverTarget(width, height));
		}
		adapter.add(overviewItem);
	}

	// The presenter to work with is determined with this method:
	// In our case, the item view is of type DetailsOverviewRow hence a FullWidthDetailsOverviewRowPresenter
	// is used to present it.
	private void setupOverviewPresenter() {
		// Set detail background and style.
		FullWidthDetailsOverviewRowPresenter detailsPresenter =
				new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(palette), new DetailsLogoPresenter());

		// Only the non-search launch path supplies a palette, so search launches keep the
		// presenter's default colors.
		if (palette != null) {
			detailsPresenter.setActionsBackgroundColor(palette.getRgb());
			detailsPresenter.setBackgroundColor(palette.getRgb());
		}

		// Hook up transition element.
		detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_FULL);
		final FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
		helper.setSharedElementEnterTransition(getActivity(), "sharedElement");
		detailsPresenter.setListener(helper);
		// The transition prepared below is started only from updateOverviewImage, so the screen
		// waits until the overview image is settled.
		detailsPresenter.setParticipatingEntranceTransition(false);

		// The FullWidthDetailsOverviewRowPresenter has the concept of an Action buttons bar where it
		// displays a row of Action item Views, which can be part of an ArrayObjectAdapter that is set
		// with the DetailsOverviewRow. Every action is represented by a unique ID.
		prepareEntranceTransition();

		// To listen to action clicks, an OnActionClickedListener can be
		// set on the Presenter which is provided with the Action that was selected.
		detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
			@Override
			public void onActionClicked(Action action) {
				// The only action with this id is added in onGameLoaded, and only when the game
				// has a video.
				if (action.getId() == ACTION_WATCH_TRAILER){
					Navigator.openVideo(getActivity(), game.getVideo());
				}
			}
		});

		// Add the Presenter that is responsible to render the details row.
		presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
	}

	/**
	 * Builds a row only from videos passing Video.PLAYABLE_ON_TV; if none pass, no row is added.
	 */
	private void addVideosRow() {
		if (videoContent != null && videoContent.getData() != null){

			// Prepare cards and maybe last see more card.
			List<Video> videos = videoContent.getData();

			ImmutableList<Video> playableVideos = videos == null ? null : ImmutableList.copyOf(Iterables.filter(videos, Video.PLAYABLE_ON_TV));

			if (!IterUtil.isEmpty(playableVideos)) {
				ArrayObjectAdapter videoAdapter = new ArrayObjectAdapter(new VideoPresenterSelector());

				// When more pages exist, show at most 9 videos followed by a see more card.
				final Paging paging = videoContent.getPaging();
				if (paging != null && paging.hasNextPage()) {
					// When more pages exist, at most 9 videos are shown; for example, 10 playable
					// videos give 9 cards and 4 give 4, followed by the see-more card.
					videoAdapter.addAll(0, playableVideos.subList(0, Math.min(9, playableVideos.size())));
					// The integer marker becomes the see-more card through VideoPresenterSelector
					// and routes its click to the grid activity.
					videoAdapter.add(13);
				} else {
					videoAdapter.addAll(0, playableVideos);
				}

				// Add row!
				HeaderItem headerItem = new HeaderItem(0, getString(R.string.block_videos_title));
				// Appended after the overview row; each matching Content event appends another
				// row.
				adapter.add(new ListRow(headerItem, videoAdapter));
			}

		}
	}

	private void setupListRowPresenter() {
		presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
	}

	/**
	 * An empty path shows the default drawable right away; otherwise a blurred, center-cropped
	 * bitmap goes to the background target, falling back to the default on error.
	 */
	private void loadBackground(String imgPath) {
		if (TextUtils.isEmpty(imgPath)) {
			backgroundManager.setDrawable(defaultBackground);
		} else {
			Glide.with(getActivity()).asBitmap()
					.load(imgPath)
					.dontAnimate()
					.transform(new BlurTransformation(), new CenterCrop())
					.error(defaultBackground)
					.into(backgroundTarget);//set into background manager
		}
	}

	/**
	 * When the row is visible it gets the placeholder. When hidden, it does nothing until both
	 * cover and thumbnail exist, then sets the thumbnail as the image and the cover as the image
	 * drawable. Synchronized because both Glide targets call in here.
	 */
	private synchronized void updateOverviewImage() {
		if (overviewItem.isVisible()){
			overviewItem.setImageDrawable(placeholder);
			startEntranceTransition();
		} else if (coverImage != null && thumbImage != null){
			overviewItem.setImage(thumbImage);
			overviewItem.setImageDrawable(coverImage);
			startEntranceTransition();
		}
	}

	@Subscribe
	public final void onContent(Content<Video> videos) {
		final JVActionEvent event = videos.getActionEvent();
		// The EventBus delivers every Content to this subscriber, so only replies tied to screen
		// 14 are kept.
		if (event != null && event.getScreen() == 14) {
			videoContent = videos;
			addVideosRow();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The placeholder must be loaded before setupContent, because a game without a cover shows
		// it immediately.
		placeholder = ContextCompat.getDrawable(getActivity(), R.drawable.tv_details_card_placeholder);

		// Setup background.
		initBackground();

		// Fetch data.
		if ("globalSearch".equals(getActivity().getIntent().getAction())){
			// A global-search launch passes the game as JSON in the search extra, and no palette
			// is set on this path.
			final String query = getActivity().getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY);
			// If coming from search.
			game = JVGsonConverter.getGson(getActivity()).fromJson(query, Game.class);
		} else{
			game = getActivity().getIntent().getParcelableExtra("bean");
			palette = getActivity().getIntent().getParcelableExtra("paletteInfo");
		}
		cancelNotification(getActivity().getIntent().getIntExtra("notifId", -1));

		// Setup UI.
		setupContent();

		// Partial data to be updated with requests
		requestVideos();
	}

	@Subscribe
	public final void onError(final ErrorEvent error) {
		final JVActionEvent event = error.getActionEvent();
		// Any screen-14 error, including one for the video request, shows a toast and closes the
		// screen.
		if (event != null && event.getScreen() == 14) {
			Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT)
					.show();
			getActivity().finish();
		}
	}

	@Subscribe
	public final void onGameLoaded(Game game) {
		// Games with other ids are ignored, since every loaded Game is delivered here.
		if (game.getId() == this.game.getId()) {
			this.game = game;

			// The full game may carry image fields, so the background is reloaded with the
			// fallback chain.
			loadBackground(resolveImageUrl());

			DetailsOverviewRow row = (DetailsOverviewRow) adapter.get(0);
			row.setItem(this.game);
			// The empty-adapter check keeps the trailer button from being added twice when the
			// same game arrives again.
			if (this.game.getVideo() != null && row.getActionsAdapter().size() == 0){
				SparseArrayObjectAdapter detailActions = new SparseArrayObjectAdapter();
				detailActions.set(ACTION_WATCH_TRAILER, new Action(ACTION_WATCH_TRAILER, getString(R.string.tv_trailer)));
				row.setActionsAdapter(detailActions);
			}

			// Setting the adapter again makes the list show the updated item and actions.
			setAdapter(adapter);

			// The screen is tagged for analytics on every matching load, not only the first.
			TagManager.ga()
					.screen("Game_Page")
					.customDimens(game.customDimens())
					.tag();
			BatchTracker.INSTANCE.trackPageVisit("Game_Page");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscribers are active only while started, so replies posted while stopped are not
		// handled here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// Releases the window background set up in initBackground.
		backgroundManager.release();
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	// Glide.
	private class ThumbnailTarget extends SimpleTarget<Drawable> {
		public ThumbnailTarget(int x, int y) { super(x, y); }

		private void setThumbnail(Drawable thumbnail){
			thumbImage = thumbnail;
			updateOverviewImage();
		}

		/**
		 * The isAdded guard keeps a late load from touching a fragment no longer attached.
		 */
		@Override public void onResourceReady(@NonNull Drawable resource, @Nullable final Transition<? super Drawable> glideAnimation) { if (isAdded()) setThumbnail(resource);}
		/**
		 * A solid grey drawable stands in on failure, so the cover-and-thumbnail check in
		 * updateOverviewImage can still pass.
		 */
		@Override public void onLoadFailed(@Nullable final Drawable errorDrawable) { if (isAdded()) setThumbnail(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.grey_2d))); }
		@Override public void onLoadStarted(@Nullable final Drawable placeholderDrawable) { }
	}

	private class CoverTarget extends SimpleTarget<Drawable> {
		public CoverTarget(int x, int y) { super(x, y); }

		@Override public void onResourceReady(@NonNull Drawable resource, @Nullable final Transition<? super Drawable> glideAnimation) {
			if (isAdded()){
				// Keeps the row hidden so updateOverviewImage waits for the thumbnail as well.
				overviewItem.setVisible(false);
				coverImage = resource;
				updateOverviewImage();
			}
		}

		@Override public void onLoadFailed(@Nullable final Drawable errorDrawable) {
			if (isAdded()){
				// Marks the row visible so the placeholder is shown and the entrance transition
				// starts.
				overviewItem.setVisible(true);
				updateOverviewImage();
			}
		}

		@Override public void onLoadStarted(@Nullable final Drawable placeholderDrawable) { }
	}
}

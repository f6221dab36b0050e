/*
 * Binds a game's header: a full-width cover with a mirrored copy, a poster, genres, release date,
 * a platform selector and store buttons, all driven from bindItem in that order after the base
 * class has bound. The cover and poster load asynchronously into Picasso Targets. The game_info
 * column is parked to the left by the poster width plus spacing and slides back in once those
 * loads allow it. Three flags shared by the callbacks coordinate the slide: posterLoaded,
 * slideEnabled and slidOut. Clicks lead out through the Navigator, GameStoresActivity, tag events
 * and EventBus posts of GameIdEvent.
 */
package app.block;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quabezo.R;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.details.StoreDetails;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.store.Stores;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.GameStoresActivity;
import com.quabezo.ui.fragment.block.FicheGameFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.TextViewUtil;

import app.support.FrenchDateUtils;
import app.support.ImageLoader;
import app.util.AnimationEndListener;
import app.util.ViewAnimations;
import card.presenter.CellPresenter;
import deeplink.Navigator;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class GameHeaderBlock extends GameSummaryBlock<Game> {

	/**
	 * Gates slide-ins from the cover callbacks. It starts true, is cleared by slideOutView when
	 * there is no poster URL, and is set again when a poster bitmap arrives.
	 */
	private boolean slideEnabled = true;
	/**
	 * True once game_info has been slid back into place. slideInView checks it so the slide runs
	 * at most once, and bindPoster re-parks the column only while it is false.
	 */
	private boolean slidOut;
	/**
	 * Set once the cover no longer holds back the slide: there is no image URL, the game has a
	 * video, the cover load failed, or the mirror fade-in ended. The poster callback slides in
	 * only when this is true.
	 */
	private boolean posterLoaded;

	private ImageView posterImage;
	private TextView genreText;
	private TextView releaseDateText;
	private View machineSelector;
	private View contentView;
	private LinearLayout storeButtons;
	private View installButton;
	private View buyButton;
	private TextView buyText;
	/**
	 * Held weakly so the block does not keep the fragment alive; setVisibilityLocked skips the
	 * call once the reference is cleared.
	 */
	private WeakReference<FicheGameFragment> fragmentRef;
	public PlayerContainerView player;

	public GameHeaderBlock(FicheGameFragment fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	/**
	 * Shifts the view right by inX with a medium-length ease-in-out animation and marks it slid
	 * in. A repeat call does nothing until slidOut is reset, so both the cover and the poster
	 * callbacks can call it without moving the column twice.
	 */
	private void slideInView(final View view, float inX) {
		if (slidOut) {
			return;
		}

		final int duration = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
		view.animate()
					.translationXBy(inX)
					.setDuration(duration)
					.setInterpolator(new AccelerateDecelerateInterpolator());
		slidOut = true;
	}

	/**
	 * Moves the view left by outX, animated or at once, then clears slidOut and disables slide-ins
	 * until a poster loads. Once slideEnabled is false, repeat calls are ignored, so the offset is
	 * never applied twice.
	 */
	private void slideOutView(final View view, float outX, boolean animated) {
		if (!slideEnabled) {
			return;
		}

		if (animated) {
			final int duration = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
			view.animate()
						.translationXBy(-outX)
						.setDuration(duration)
						.setInterpolator(new AccelerateInterpolator());
		} else {
			view.setTranslationX(-outX);
		}
		slidOut = false;
		slideEnabled = false;
	}

	private void onInstallClick(StoreDetails details, View v) {
		Navigator.openInExternalApp(activity, Navigator.marketDetailsUri(details.getAppStoreId()));
	}

	/**
	 * Opens the store list for this game and platform filter, then tags the click under the
	 * block's lowercased tracking name.
	 */
	private void onBuyClick(View v) {
		GameStoresActivity.launch(GameHeaderBlock.this.activity, item, machineFilter);
		new TagEvent(GameHeaderBlock.this.getTrackingName().toLowerCase(),
					"clic_store_button", item.getTitle()).post();

	}

	/**
	 * Shows a placeholder sized to the screen width and header height and blanks the mirror to
	 * black. It then uses the game's image URL or, if that is empty, its first gallery image.
	 */
	private void bindCover() {
		int screenWidth = ScreenUtil.getScreenWidth(activity);
		int screenHeight = activity.getResources()
					.getDimensionPixelSize(R.dimen.block_header_cover_height);
		coverImage.setImageResource(ImageLoader.getPlaceholderRes(activity, screenWidth, screenHeight));
		coverImageMirror.setImageDrawable(null);
		coverImageMirror.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));
		String url = item.getImageUrl();
		if (TextUtils.isEmpty(url)
					&& item.getImages() != null
					&& item.getImages().getData() != null
					&& item.getImages().getData().size() >= 1) {
			url = item.getImages().getData().get(0).getImageUrl();
		}
		// With no URL at all there is nothing to wait for, so the poster may slide in right away,
		// and the cover is not clickable.
		if (TextUtils.isEmpty(url)) {
			posterLoaded = true;
			coverImage.setOnClickListener(null);
			return;
		}

		Log.d("hastopvideo", item.getVideo() + " ");
		// With a video the cover bitmap is not loaded, so posterLoaded is set at once.
		if (item.getVideo() != null) {
			posterLoaded = true;
		}
		// Only games without a video load the cover bitmap. The Target fills both image views and,
		// when the mirror fade ends, marks the cover done, may slide game_info in, and makes the
		// cover open the gallery.
		if (item.getVideo() == null) {
			Target coverLoadCallback = new Target() {
				private void applyBitmap(Bitmap bitmap) {
					coverImage.setImageBitmap(bitmap);
					ViewAnimations.fadeIn(coverImage);

					coverImageMirror.setImageBitmap(bitmap);
					ViewAnimations.fadeInWithListener(coverImageMirror, new AnimationEndListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							posterLoaded = true;
							coverImageMirror.setBackgroundColor(Color.TRANSPARENT);
							if (slideEnabled) {
								final float moveX = contentView.getResources().getDimensionPixelOffset(R.dimen.block_header_game_poster_width)
										+ contentView.getResources().getDimensionPixelOffset(R.dimen.spacing_15);
								LinearLayout gameInfo = (LinearLayout) getView().findViewById(R.id.game_info);
								slideInView(gameInfo, moveX);
							}

							// The gallery link is attached only when the paging reports at least
							// one image.
							if (item.getVideo() == null && item.getImages() != null && item.getImages().getPaging() != null &&
									item.getImages().getPaging().getItemCount() != 0) {
								coverImage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Navigator.openGameImages(activity, item, machineFilter, item.getImages());
									}
								});
							}
						}
					});
				}

				@Override
				public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
					// Applied through post, so the bitmap is set and faded in from the view's
					// message queue on the main thread.
					coverImageMirror.post(new Runnable() {
						@Override
						public void run() {
							applyBitmap(bitmap);
						}
					});
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}

				@Override
				public void onBitmapFailed(final Exception exception, final Drawable errorDrawable) {
					// A failed cover still unblocks the slide, so the layout is not left waiting
					// on an image that will never arrive.
					posterLoaded = true;
					if (slideEnabled) {
						final float moveX = contentView.getResources().getDimensionPixelOffset(R.dimen.block_header_game_poster_width)
								+ contentView.getResources().getDimensionPixelOffset(R.dimen.spacing_15);
						LinearLayout gameInfo = (LinearLayout) getView().findViewById(R.id.game_info);
						slideInView(gameInfo, moveX);
					}
				}
			};
			// Keeps a strong reference to the Target on the view while the load runs; each rebind
			// replaces it.
			coverImage.setTag(coverLoadCallback);
			ImageLoader.with(activity)
						.loadString(url)
						.resize(screenWidth, screenHeight)
						.intoTarget(coverLoadCallback);
		}
	}

	private void bindGenres() {
		CellPresenter.bindGenres(activity, genreText, item.getGenres(), R.color.grey_999, false);
	}

	/**
	 * More than one platform, or an active machine filter, shows the selector with the larger top
	 * padding and makes it post a GameIdEvent with this game's ID.
	 */
	private void bindMachineSelector() {
		final boolean hasMultiplePlatforms = machineFilter != null
					|| (item.getMachines() != null && item.getMachines().size() > 1);

		final int paddingResId = hasMultiplePlatforms
					? R.dimen.block_header_game_content_top_padding
					: R.dimen.block_header_game_content_top_padding_no_selector;
		final int paddingTopPx = activity.getResources().getDimensionPixelOffset(paddingResId);
		contentView.setPadding(contentView.getPaddingLeft(), paddingTopPx, contentView.getPaddingRight(),
					contentView.getPaddingBottom());

		machineSelector.setOnClickListener(hasMultiplePlatforms ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new GameIdEvent(item.getId()));
			}
		} : null);
		if (hasMultiplePlatforms) {
			// Fades in only on the change from hidden to shown, so rebinding an already visible
			// selector does not replay the animation.
			final boolean wasVisible = machineSelector.getVisibility() == View.VISIBLE;
			machineSelector.setVisibility(View.VISIBLE);
			if (!wasVisible) {
				ViewAnimations.fadeIn(machineSelector);
			}
		} else {
			machineSelector.setVisibility(View.GONE);
		}
	}

	/**
	 * moveX is the poster width plus the 15 spacing. If those resolve to 100 px and 15 px,
	 * game_info is parked at -115 px and a later slideInView brings it back to 0.
	 */
	private void bindPoster() {
		final float moveX = contentView.getResources().getDimensionPixelOffset(R.dimen.block_header_game_poster_width)
				+ contentView.getResources().getDimensionPixelOffset(R.dimen.spacing_15);
		final LinearLayout gameInfo = (LinearLayout) getView().findViewById(R.id.game_info);

		String coverUrl = item.getCoverUrl();
		// Without a poster, the column is moved left at once with no animation and slide-ins are
		// disabled, so the info takes the poster's place.
		if (coverUrl == null) {
			slideOutView(gameInfo, moveX, false);
			return;
		} else if (!slidOut) {
			gameInfo.setTranslationX(-moveX);
		}

		// Only the poster width is fixed for the load; 0 is passed for the height.
		int screenWidth = activity.getResources()
					.getDimensionPixelSize(R.dimen.block_header_game_poster_width);
		Target coverLoadCallback = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				posterImage.setImageBitmap(bitmap);

				// A loaded poster re-enables slides. If the cover is already done, the column
				// slides in now; otherwise the cover callback does it when its fade ends.
				slideEnabled = true;
				if (posterLoaded) {
					slideInView(gameInfo, moveX);
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}

			@Override
			public void onBitmapFailed(Exception exception, Drawable errorDrawable) {

			}
		};
		posterImage.setTag(coverLoadCallback);
		ImageLoader.with(activity)
					.loadString(coverUrl)
					.resize(screenWidth, 0)
					.intoTarget(coverLoadCallback);
	}

	/**
	 * The prefix from release_date gets "le " only when the parsed date has a day, and a null
	 * parse counts as no day. TextViewUtil colours that prefix grey ahead of the raw date text.
	 */
	private void bindReleaseDate() {
		if (!TextUtils.isEmpty(item.getReleaseDate())) {
			FrenchDateUtils.ParsedDate d = FrenchDateUtils.parseDateDetails(item.getReleaseDate());
			boolean hasDay = d != null && d.hasDay;
			final String rawText = activity.getResources()
				.getString(R.string.release_date, hasDay ? "le " : " ");
			TextViewUtil.setTextColor(releaseDateText,
						rawText + item.getReleaseDate(), rawText, ContextCompat.getColor(activity, R.color.grey_999));
			releaseDateText.setVisibility(View.VISIBLE);
		} else {
			releaseDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Each button shows on its own condition: install when the details carry an app store ID, buy
	 * when there is a best price. The row is hidden when neither shows or the stores have no
	 * details.
	 */
	private void bindStoreButtons() {
		boolean hasSomeStore = false;

		final DetailedContent<Stores, StoreDetails> storeDetail = item.getStores();
		if (storeDetail == null || storeDetail.getDetails() == null) {
			storeButtons.setVisibility(View.GONE);
		} else {
			StoreDetails details = storeDetail.getDetails();
			if (!TextUtils.isEmpty(details.getAppStoreId())) {
				hasSomeStore = true;
				installButton.setVisibility(View.VISIBLE);
				installButton.setOnClickListener((v) -> onInstallClick(details, v));
			} else {
				installButton.setVisibility(View.GONE);
			}

			if (details.getBestPrice() != null) {
				hasSomeStore = true;
				buyButton.setVisibility(View.VISIBLE);
				buyText.setText(activity.getString(R.string.store_header_button_buy, details.getBestPrice()));
				buyButton.setOnClickListener((v) -> onBuyClick(v));
			} else {
				buyButton.setVisibility(View.GONE);
			}

			storeButtons.setVisibility(hasSomeStore ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * bindCover runs before bindPoster, so the cases where posterLoaded is set at once (a video or
	 * no image) are already recorded if the poster Target fires during bindPoster.
	 */
	@Override
	protected void bindItem() {
		super.bindItem();

		bindCover();
		bindPoster();
		bindGenres();
		bindReleaseDate();
		bindMachineSelector();
		bindStoreButtons();
	}

	/**
	 * Caches child views from the inflated root. The field contentView holds the R.id.content
	 * child, while the local of the same name is the root that is returned.
	 */
	@Override
	@NonNull
	protected View createContentView(LayoutInflater inflater, ViewGroup container, int contentType) {
		View contentView = super.createContentView(inflater, container, contentType);

		posterImage = (ImageView) contentView.findViewById(R.id.image);
		genreText = (TextView) contentView.findViewById(R.id.genre);
		releaseDateText = (TextView) contentView.findViewById(R.id.release_date);
		this.contentView = contentView.findViewById(R.id.content);
		machineSelector = contentView.findViewById(R.id.machine_selector);
		storeButtons = (LinearLayout) contentView.findViewById(R.id.store_buttons);
		installButton = contentView.findViewById(R.id.store_install);
		buyButton = contentView.findViewById(R.id.store_buy);
		buyText = (TextView) buyButton.findViewById(R.id.store_buy_text);
		player = contentView.findViewById(R.id.playerView);

		return contentView;
	}

	/**
	 * Forwards the lock state to the fragment as its active flag instead of calling the base
	 * implementation, and does nothing once the fragment is gone.
	 */
	@Override
	public void setVisibilityLocked(boolean visibilityLocked) {
		FicheGameFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.setActive(visibilityLocked);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearListeners(releaseDateText);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.block_game_header;
	}

	/**
	 * EventBus payload carrying the game ID, posted when the platform selector is tapped.
	 */
	public static class GameIdEvent {

		private final int id;

		GameIdEvent(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
}

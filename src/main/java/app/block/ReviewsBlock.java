/*
 * Shows a game's review marks in three MarksView slots and turns taps on them into navigation or
 * event-bus posts. bindItem fills the editorial and readers slots from the game's Reviews. For
 * released games it also binds the user slot, or shows it loading. onItemLoaded posts the reviews
 * request. onReviewsLoaded and onError act only on responses whose action event equals a freshly
 * built request, and they update the loaded flag on the shared item that shouldRefresh reads.
 */
package app.block;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.data.IntHolder;
import app.data.IntPair2;
import app.data.IntTriple;
import app.data.IntValue;
import app.support.FrenchDateUtils;
import deeplink.Navigator;
import org.threeten.bp.LocalDate;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.widget.MarksView;

import java.util.List;

public class ReviewsBlock extends BaseBlock<Game> {

	/**
	 * Built anew each time a request is sent or a response is checked: the bundle holds the item
	 * id under "beanId" (left out while item is null) and "artifact" = "reviews", and responses
	 * are matched with equals against it.
	 */
	private JVActionEvent reviewsActionEvent() {
		Bundle data = new Bundle(2);
		if (item != null) {
			data.putInt("beanId", item.getId());
		}
		data.putString("artifact", "reviews");
		return new JVActionEvent.Builder(14).data(data).build();
	}

	private void clearUserMarks(int resId) {
		MarksView view = rootView.findViewById(resId);
		view.hideProgress();
	}

	/**
	 * True only when the parsed date has a day and lies strictly before today; a release today, a
	 * date without a day, or an empty or unparsable date all give false.
	 */
	private boolean isReleased() {
		boolean isReleased = false;
		if (item != null && !TextUtils.isEmpty(item.getReleaseDate())) {
			final FrenchDateUtils.ParsedDate dt = FrenchDateUtils.parseDateDetails(item.getReleaseDate());
			if (dt != null && dt.hasDay && dt.date.isBefore(LocalDate.now())) {
				isReleased = true;
			}
		}
		return isReleased;
	}

	private void bindMarks(final Reviews reviewsData, int resId) {
		final MarksView marksView = rootView.findViewById(resId);
		marksView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a machine filter set or a single machine, a tap acts directly: it opens the
				// test bean (else the preview bean), posts the item id, or posts item id, user
				// review id and mark. Otherwise the tap is tagged and an IntPair2 of item id and
				// slot type is posted. The exception is slot 2 with no user review, which posts
				// the add-review event and returns before that post.
				if (machineFilter != null || item.getMachines().size() == 1) {
					switch (marksView.getType()) {
						case 0:
							if (reviewsData != null && reviewsData.getTest() != null) {
								Navigator.openBeanById(activity, reviewsData.getTest().getId(), 51, 56, null);
							} else if (reviewsData != null && reviewsData.getPreview() != null) {
								Navigator.openBeanById(activity, reviewsData.getPreview().getId(), 51, 55, null);
							}
							new TagEvent(getTrackingName().toLowerCase(), "clic_review_jv", item.getTitle()).post();
							break;
						case 1:
							EventBus.getDefault().post(new IntHolder(item.getId()));
							new TagEvent(getTrackingName().toLowerCase(), "clic_review_readers", item.getTitle()).post();
							break;
						case 2:
							if (reviewsData != null && reviewsData.getUser() != null) {
								EventBus.getDefault().post(new IntTriple(item.getId(), reviewsData.getUser().getId(), reviewsData.getUser().getMark()));
								new TagEvent(getTrackingName().toLowerCase(), "clic_review_my", item.getTitle()).post();
							} else {
								postAddReviewEvent();
							}
							break;
					}
				} else {
					switch (marksView.getType()) {
						case 0:
							new TagEvent(getTrackingName().toLowerCase(), "clic_review_jv", item.getTitle()).post();
							break;
						case 1:
							new TagEvent(getTrackingName().toLowerCase(), "clic_review_readers", item.getTitle()).post();
							break;
						case 2:
							if (reviewsData != null && reviewsData.getUser() != null) {
								new TagEvent(getTrackingName().toLowerCase(), "clic_review_my", item.getTitle()).post();
							} else {
								postAddReviewEvent();
								return;
							}
							break;
					}
					EventBus.getDefault().post(new IntPair2(item.getId(), marksView.getType()));
				}
			}
		});
		marksView.setVisibility(View.VISIBLE);
		marksView.showReviews(reviewsData);
	}

	private void showMarksLoading(int resId) {
		MarksView view = rootView.findViewById(resId);
		view.showLoading();
	}

	private void postAddReviewEvent() {
		EventBus.getDefault().post(new IntValue(item.getId()));
		new TagEvent(getTrackingName().toLowerCase(), "clic_review_my_add", item.getTitle()).post();
	}

	@Override
	protected void bindItem() {
		Reviews reviews = item.getReviews();
		final boolean isReleased = isReleased();

		// Side margins show only while the game is unreleased, the same case in which the user
		// slot is hidden.
		rootView.findViewById(R.id.left_margin).setVisibility(isReleased ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.right_margin).setVisibility(isReleased ? View.GONE : View.VISIBLE);

		bindMarks(reviews, R.id.avis_jvc);
		bindMarks(reviews, R.id.avis_users);

		if (!isReleased) {
			rootView.findViewById(R.id.avis_user).setVisibility(View.GONE);
		} else {
			// A Reviews whose user part is not loaded yet shows the loading state. A null Reviews,
			// or one already loaded, is bound at once, and null is passed on to showReviews.
			if (reviews != null && !reviews.isUserLoaded()) {
				loadUserReview();
			} else {
				bindMarks(reviews, R.id.avis_user);
			}
		}

		if (TextUtils.isEmpty(item.getDescription())) {
			ViewGroup.MarginLayoutParams separator = (ViewGroup.MarginLayoutParams) getView().findViewById(R.id.marks_separator).getLayoutParams();
			separator.leftMargin = 0;
			separator.rightMargin = 0;
		}
		applyVisibility(View.VISIBLE);
	}

	/**
	 * Only shows the loading state; the request itself is posted by onItemLoaded.
	 */
	public void loadUserReview() {
		showMarksLoading(R.id.avis_user);
	}

	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, int viewType) {
		return inflater.inflate(R.layout.block_avis_notes, container, false);
	}

	@Subscribe
	public final void onError(ErrorEvent event) {
		// Clearing the loaded flag lets shouldRefresh return true again for a released game.
		if (reviewsActionEvent().equals(event.getActionEvent())) {
			if (item.getReviews() != null) {
				item.getReviews().setUserLoaded(false);
			}
			clearUserMarks(R.id.avis_user);
		}
	}

	@Subscribe
	public final void onReviewsLoaded(Content<Reviews> content) {
		if (reviewsActionEvent().equals(content.getActionEvent())) {
			List<Reviews> reviewsList = content.getData();
			Review userReview = null;
			// A single-machine game always uses that machine; otherwise the block's machine filter
			// is used, and it may be null.
			final String machine = item.getMachines().size() == 1 ?
					item.getMachines().get(0).toString() :
					this.machineFilter;
			// The loop ends at the first entry that yields a non-null user review: with a machine,
			// only entries whose machine string equals it count; without one, any entry counts.
			// Example: entries A (no user review) and B (with one) and no machine give B's review.
			for (int index = 0; index < reviewsList.size() && userReview == null; index++) {
				final Reviews reviews = reviewsList.get(index);
				if (machine != null) {
					if (machine.equals(reviews.getMachine().toString())) {
						userReview = reviews.getUser();
					}
				} else {
					userReview = reviews.getUser();
				}
			}

			// An empty Reviews is created when the game had none, so the user review and loaded
			// flag can be stored. A null user then makes a tap on the user slot post the
			// add-review event.
			if (item.getReviews() == null) {
				item.setReviews(new Reviews());
			}

			item.getReviews().setUser(userReview);
			item.getReviews().setUserLoaded(true);

			bindMarks(item.getReviews(), R.id.avis_user);
		}
	}

	@Override
	public boolean isEventTracked() {
		return true;
	}

	@Override
	public void onItemLoaded() {
		EventBus.getDefault().post(reviewsActionEvent());
	}

	@Override
	protected boolean shouldRefresh() {
		// True for a released game whose Reviews exist but whose user part is not loaded, as after
		// onError.
		return isReleased() && item.getReviews() != null && !item.getReviews().isUserLoaded();
	}
}

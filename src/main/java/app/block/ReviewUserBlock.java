/*
 * Shows the session user's avatar and that user's mark for the item's related game. When an item
 * loads, a reviews request is posted on EventBus. Responses and errors are matched back to this
 * block by comparing their action event with a freshly built one. Until the mark arrives, only the
 * title and a progress bar show. Afterwards, the inherited mark binding runs and a click posts one
 * of three events, depending on whether a mark exists and how many machines the item has.
 */
package app.block;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.gardenor.util.collection.IterUtil;

import session.SessionManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import app.data.IntPair2;
import app.data.IntTriple;
import app.data.IntValue;

public class ReviewUserBlock extends MarkBlock {

    /**
     * Built the same way on every call, because equals against it is how responses for this block
     * are recognised. Without a related game, no beanId is stored.
     */
    private JVActionEvent buildReviewsEvent() {
        Bundle bundle = new Bundle(2);

        if (this.item != null && this.item.getRelatedGame() != null) {
            bundle.putInt("beanId", this.item.getRelatedGame().getId());
        }
        bundle.putString("artifact", "reviews");

        return new JVActionEvent.Builder(14)
                .data(bundle)
                .build();
    }

    private void setupMarkClick() {
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getRelatedGame() != null) {
                    // A null or empty machine list counts as zero.
                    int machineCount = IterUtil.isEmpty(item.getMachines()) ? 0 : item.getMachines().size();

                    if (item.getUserMark() == null) {
                        requestUserMark();
                    } else if (machineCount == 1) {
                        // With a mark and exactly one machine, the item id, mark id and mark value
                        // are posted. Zero or several machines post IntPair2 with the item id and
                        // 2.
                        EventBus.getDefault().post(new IntTriple(item.getId(), item.getUserMark().getId(), item.getUserMark().getMark()));
                    } else {
                        EventBus.getDefault().post(new IntPair2(item.getId(), 2));
                    }

                    // The tag is sent on every click that has a related game, whichever event was
                    // posted.
                    new TagEvent(trackingName.toLowerCase(), "clic", "my_review").post();
                }
            }
        });
    }

    private void requestUserMark() {
        EventBus.getDefault().post(new IntValue(this.item.getId()));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.block_small_mark_image_size);
        // The avatar comes from the current session user, not from the item.
        User user = SessionManager.getInstance().getSession().getUser();
        User.loadAvatarUrl(activity, user, imageView, avatarSize, R.drawable.avatar_avis_lecteurs_avis, false, null);

        // User mark not loaded yet: show the title and a progress bar
        if (!item.isUserMarkLoaded() && item.getRelatedGame() != null) {
            bindTitle();
            showProgressBar();

            applyVisibility(View.VISIBLE);

        } else {
            // Reached once the mark is loaded, or when there is no related game. Only this path
            // wires the click.
            super.bindItem();

            setupMarkClick();
        }
    }

    @Override
    public int getMarkInt() {
        if (item.getUserMark() == null) {
            // -1 signals that the user has no mark.
            return -1;
        } else {
            return item.getUserMark().getMark();
        }
    }

    @Override
    public float getMarkFloat() {
        // Also uses -1 when there is no decimal mark.
        if (item.getUsersMarkkDecimal() == null) {
            return -1;
        } else {
            return item.getUsersMarkkDecimal();
        }
    }

    @Override
    public int getNoMarkTextRes() {
        return R.id.empty_text_user;
    }

    @Override
    public int getMarkColorRes() {
        return R.color.yellow;
    }

    @Override
    public int getTitleRes() {
        return R.string.block_small_mark_user_title;
    }

    @Subscribe
    public final void onDataLoaded(Content<Reviews> content) {
        if (buildReviewsEvent().equals(content.getActionEvent())) {
            Review userReview = null;
            List<Reviews> reviewsList = content.getData();
            // A machine id is set only when the item has exactly one machine; otherwise any
            // machine matches.
            String machineId = !IterUtil.isEmpty(item.getMachines()) && item.getMachines().size() <= 1 ? item.getMachines().get(0).toString() : null;

            // Finding the user mark of the article.
            for (int i = 0; i < reviewsList.size() && userReview == null; ++i) {
                Reviews reviews = reviewsList.get(i);

                // With a machine id, only an entry on that machine counts. Without one, the loop
                // takes the first entry whose user review is non-null. In both cases, the loop
                // stops at the first review found.
                if (machineId != null) {
                    userReview = machineId.equals(reviews.getMachine().toString()) ? reviews.getUser() : null;
                } else {
                    userReview = reviews.getUser();
                }
            }

            if (userReview != null) {
                // Gives the review the same yellow resource that getMarkColorRes returns.
                userReview.setType(R.color.yellow);
            }

            item.setUserMark(userReview);
            // Marked loaded even when no review was found, which makes shouldRefresh false from
            // then on.
            item.setUserMarkLoaded(true);

            bindMark();
            setupMarkClick();
        }
    }

    @Subscribe
    public final void onError(ErrorEvent event) {
        if (buildReviewsEvent().equals(event.getActionEvent())) {
            // Left unloaded, so shouldRefresh stays true for an item with a related game, and the
            // request can be made again.
            item.setUserMarkLoaded(false);
            bindMark();
        }
    }

    @Override
    protected void onItemLoaded() {
        EventBus.getDefault().post(buildReviewsEvent());
    }

    @Override
    protected boolean shouldRefresh() {
        // A refresh is needed only while a related game exists and its user mark has not yet
        // arrived.
        return this.item.getRelatedGame() != null && !this.item.isUserMarkLoaded();
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }
}

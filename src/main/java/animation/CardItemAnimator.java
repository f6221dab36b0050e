/*
 * Animates card items in a RecyclerView. An added item is first placed one item-height below its
 * slot and made transparent, then slides up and fades in. A removed item fades out and, unless it
 * is the progress row, also slides down by its own height. Each animation gets a listener built
 * from the holder, which reports the end of that item's animation. A change that leaves the item
 * where it was is finished at once instead of animated.
 */
package animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;

public class CardItemAnimator extends ItemAnimationListeners {

    @Override
    protected void prepareAddAnimation(final RecyclerView.ViewHolder holder) {
        // getHeight is the laid-out height, so an item that has not been measured yet starts at 0
        // offset and only fades in.
        View itemView = holder.itemView;
        itemView.setTranslationY(itemView.getHeight());
        holder.itemView.setAlpha(0f);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        // The animation runs back to the resting state (no offset, full opacity) from the state
        // set in prepareAddAnimation.
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.itemView)
                .translationY(0)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setInterpolator(getInterpolator())
                .setListener(new AddAnimationListener(holder))
                .setStartDelay(getAddStartDelay());
        animator.start();
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.itemView)
                .alpha(0f)
                .setDuration(getRemoveDuration())
                .setInterpolator(getInterpolator())
                .setListener(new RemoveAnimationListener(holder))
                .setStartDelay(getRemoveStartDelay());
        // The translation is added to the same animator before start, so it shares the fade's
        // duration, delay, interpolator and listener.
        if (holder.getItemViewType() != R.id.easy_progress_view_type) { // do not move progress item on remove
            animator.translationY(holder.itemView.getHeight());
        }
        animator.start();
    }

    /**
     * Returns false without calling super when the position is unchanged, so a change that doesn't
     * move the item is never animated here; its holders are finished at once, else the old card stays.
     */
    @Override
    public boolean animateChange(@NonNull final RecyclerView.ViewHolder oldHolder, @NonNull final RecyclerView.ViewHolder newHolder,
                                 final int fromLeft, final int fromTop, final int toLeft, final int toTop) {
        if (fromLeft == toLeft && fromTop == toTop) {
            dispatchChangeFinished(oldHolder, true);
            // When one holder serves as both old and new, it is reported finished only once, as
            // the old holder.
            if (newHolder != oldHolder) {
                dispatchChangeFinished(newHolder, false);
            }
            return false;
        }
        return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }
}

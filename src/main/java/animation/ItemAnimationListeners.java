/*
 * Runs RecyclerView add and remove animations in two steps. animateAdd and animateRemove queue
 * holders in the pending lists, and runPendingAnimations moves them to the running lists and
 * starts each through the overridable animate*Impl methods. When an animation ends, its listener
 * takes the holder off its running list and reports it finished. endAnimation and endAnimations
 * settle pending holders at once and cancel running ones. Moves and changes stay with
 * DefaultItemAnimator; isRunning combines its state with the four lists, and the all-finished
 * callback fires only when both are idle.
 */
package animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations are given by subclasses: prepareAddAnimation sets
 * an added item's start state, animateAddImpl and animateRemoveImpl run the animations, which must
 * end through an AddAnimationListener or RemoveAnimationListener. The default ones fade. Moves and
 * changes are those of DefaultItemAnimator.
 */
public class ItemAnimationListeners extends DefaultItemAnimator {

    private static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Holders queued by animateAdd or animateRemove whose animation has not started;
     * runPendingAnimations empties these lists.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders whose animation has started; a listener's end callback removes each one, and only
     * then can isRunning turn false.
     */
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();

    protected Interpolator getInterpolator() {
        return DEFAULT_INTERPOLATOR;
    }

    protected long getAddStartDelay() {
        return 0;
    }

    protected long getRemoveStartDelay() {
        return 0;
    }

    /** Sets the state an added item starts its animation from. */
    protected void prepareAddAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // Alpha is set to 0 before the holder is drawn, so the fade in animateAddImpl starts from
        // invisible and the item does not flash at full opacity first.
        holder.itemView.setAlpha(0f);
    }

    protected void animateAddImpl(@NonNull RecyclerView.ViewHolder holder) {
        // The AddAnimationListener is required: without it the holder never leaves runningAdds, so
        // isRunning stays true and the finished callbacks never come.
        ViewCompat.animate(holder.itemView)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setInterpolator(getInterpolator())
                .setListener(new AddAnimationListener(holder))
                .setStartDelay(getAddStartDelay())
                .start();
    }

    protected void animateRemoveImpl(@NonNull RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0f)
                .setDuration(getRemoveDuration())
                .setInterpolator(getInterpolator())
                .setListener(new RemoveAnimationListener(holder))
                .setStartDelay(getRemoveStartDelay())
                .start();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ending first settles any animation the holder already has, so it never sits in two lists
        // at once. Returning true asks RecyclerView to call runPendingAnimations later.
        endAnimation(holder);
        prepareAddAnimation(holder);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // No start state is set for a removal; the view animates from the way it is currently
        // shown.
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // The superclass call starts DefaultItemAnimator's moves and changes. animateAdd and
        // animateRemove never hand holders to the superclass, so its own add and remove queues
        // stay empty.
        super.runPendingAnimations();
        // Copies are taken and the pending lists cleared before any start. A call back into
        // endAnimation during a start then cannot change the list being walked, and no holder is
        // both pending and running.
        List<RecyclerView.ViewHolder> removes = new ArrayList<>(pendingRemoves);
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingRemoves.clear();
        pendingAdds.clear();
        // Removals are started before additions.
        for (RecyclerView.ViewHolder holder : removes) {
            runningRemoves.add(holder);
            animateRemoveImpl(holder);
        }
        for (RecyclerView.ViewHolder holder : adds) {
            runningAdds.add(holder);
            animateAddImpl(holder);
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        // Cancelling stops a running animation, and the listener's onAnimationCancel then resets
        // the view.
        ViewCompat.animate(item.itemView).cancel();
        // A pending holder never started, so its view is reset and it is reported finished right
        // here. A running holder is left to its listener.
        if (pendingAdds.remove(item)) {
            resetView(item.itemView);
            dispatchAddFinished(item);
        }
        if (pendingRemoves.remove(item)) {
            resetView(item.itemView);
            dispatchRemoveFinished(item);
        }
        // The superclass ends any move or change it holds for this item.
        super.endAnimation(item);
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // The loop walks copies because endAnimation removes holders from the pending lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        // Running holders are only cancelled here; taking them off the running lists and reporting
        // them finished are left to the listeners.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemoves)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        // For example, a single move still running in the superclass, or one holder left in
        // runningAdds, keeps this true.
        return super.isRunning() || !pendingAdds.isEmpty() || !pendingRemoves.isEmpty()
                || !runningAdds.isEmpty() || !runningRemoves.isEmpty();
    }

    /**
     * Called after each finish, but it notifies the RecyclerView only once every list is empty and
     * the base is idle.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Restores the resting alpha, translation and scale, so a recycled view is not reused faded,
     * moved or scaled.
     */
    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /** Ends the add animation of a holder: its view gets back its resting state. */
    public class AddAnimationListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            // ViewCompat.animate returns the same animator for this view later. Detaching the
            // listener keeps it from reporting this holder again during the view's next animation.
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            // The remove guards against a second end call: only the first one reports the holder
            // finished.
            if (runningAdds.remove(holder)) {
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            // Cancel only resets the view; it neither takes the holder off runningAdds nor reports
            // it finished.
            resetView(view);
        }
    }

    /** Ends the remove animation of a holder: its view gets back its resting state for reuse. */
    public class RemoveAnimationListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            // As with additions, the holder is reported finished only if it was still in
            // runningRemoves.
            if (runningRemoves.remove(holder)) {
                dispatchRemoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            resetView(view);
        }
    }
}

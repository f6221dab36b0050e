/*
 * Wraps a short Snackbar with a cancel action and reports how it was dismissed. The object is both
 * the action's click listener and the Snackbar callback. A click sets actionClicked, and
 * onDismissed then calls onActionDismissed if it is set, or the abstract onDismissedWithoutAction
 * if not.
 */
package app.ui.pager;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.quabezo.R;

public abstract class ActionSnackbarCallback extends Snackbar.Callback implements View.OnClickListener {

    private Snackbar snackbar;

    protected boolean actionClicked;

    public ActionSnackbarCallback(Context context, View parentView, CharSequence msg) {
        this.snackbar = Snackbar.make(parentView, msg, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.orange));
        snackbar.setAction(android.R.string.cancel, this).addCallback(this);
    }

    public boolean isShowing() {
        return snackbar.isShown();
    }

    public void show() {
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        // actionClicked is never cleared, so once it is clicked, every later dismissal of this
        // Snackbar takes the action branch.
        actionClicked = true;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (actionClicked) {
            onActionDismissed();
        } else {
            onDismissedWithoutAction();
        }
    }

    @Override
    public void onShown(Snackbar snackbar) {}

    public void onActionDismissed() {}

    public abstract void onDismissedWithoutAction();
}

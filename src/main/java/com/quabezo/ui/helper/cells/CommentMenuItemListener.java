/*
 * Carries out the action picked from a comment's popup menu, using the state captured by the
 * CommentMenuClickListener that built the menu. Edit, quote and report open other screens. Delete
 * or restore posts an action request, changes the comment's local state and then posts a
 * CommentStateEvent so views can redraw. Every handled item except edit also posts a TagEvent.
 */
package com.quabezo.ui.helper.cells;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import c4.CommentStateEvent;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.AddCommentActivity;
import com.quabezo.ui.activity.ReportActivity;
import com.quabezo.ui.fragment.dialog.usercontent.EditTimeoutDialogFragment;

import org.greenrobot.eventbus.EventBus;

class CommentMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final CommentMenuClickListener clickListener;

	CommentMenuItemListener(CommentMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit:
				// The age is checked again here because the menu may have opened before the
				// timeout passed. If the comment is now too old, a dialog is shown instead of the
				// editor.
				if(clickListener.comment.timeSincePublishDate().compareTo(UserComment.EDIT_TIMEOUT) > 0) {
					EditTimeoutDialogFragment fragment = new EditTimeoutDialogFragment();
					fragment.show(clickListener.activity.getSupportFragmentManager(), null);
				} else {
					AddCommentActivity.start(clickListener.activity, clickListener.bean, clickListener.comment, false, true, clickListener.allowReply);
				}
				return true;
			case R.id.action_quote:
				// This uses the same start call as edit, with its two boolean flags swapped: true,
				// false here and false, true for edit.
				AddCommentActivity.start(clickListener.activity, clickListener.bean, clickListener.comment, true, false, clickListener.allowReply);
				new TagEvent("comments", "clic_quote", "").post();
				return true;
			case R.id.action_delete:
				// The choice uses the visibility captured when the menu was built. A visible
				// comment gets deleteComment and local state "deleted_author"; any other comment
				// gets restoreComment and state "visible".
				boolean isVisible = clickListener.isVisible;
				Bundle data = new Bundle(3);
				data.putInt("beanId", clickListener.bean.getId());
				data.putInt("comment_id", clickListener.comment.getId());
				data.putString("artifact", isVisible ? "deleteComment" : "restoreComment");
				EventBus.getDefault().post(new JVActionEvent.Builder(49).data(data).build());

				// The local state changes right after the request is posted, without waiting for a
				// result, so a rebind shows the new state at once.
				clickListener.comment.setCommentState(isVisible ? "deleted_author" : "visible");
				EventBus.getDefault().post(new CommentStateEvent(clickListener.comment.getId(),clickListener.comment));
				new TagEvent("comments", "clic_remove", "").post();
				return true;
			case R.id.action_report:
				ReportActivity.startCommentReport(clickListener.activity, clickListener.bean, clickListener.comment.getId());
				new TagEvent("comments", "clic_report", "").post();
				return true;
			default:
				// Returning false leaves unknown items to any other handler.
				return false;
		}
	}
}

/*
 * Builds the popup menu for one comment cell when its menu button is tapped. Each action is shown
 * only if it fits the viewer, the comment's state and the comment's age. Item taps are passed to a
 * CommentMenuItemListener, which reads this listener's fields.
 */
package com.quabezo.ui.helper.cells;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.JVBean;

class CommentMenuClickListener implements View.OnClickListener {
	final FragmentActivity activity;
	final boolean isMe;
	final boolean isVisible;
	final UserComment comment;
	final JVBean bean;
	final boolean allowReply;
	CommentMenuClickListener(FragmentActivity activity, boolean isMe, boolean isVisible, final UserComment comment, final JVBean bean, boolean allowReply) {
		this.activity = activity;
		this.isMe = isMe;
		this.isVisible = isVisible;
		this.comment = comment;
		this.bean = bean;
		this.allowReply = allowReply;
	}

	@Override
	public void onClick(View view) {
		PopupMenu menu = new PopupMenu(this.activity, view);
		menu.inflate(R.menu.comment_menu);

		// Edit is offered only for the viewer's own visible comment whose age is at most
		// UserComment.EDIT_TIMEOUT. Because the test is compareTo <= 0, a comment exactly at the
		// timeout can still be edited.
		boolean isEditable = isMe && isVisible && comment.timeSincePublishDate().compareTo(UserComment.EDIT_TIMEOUT) <= 0;
		menu.getMenu().findItem(R.id.action_edit).setVisible(isEditable);

		boolean wasDeletedByMe = "deleted_author".equalsIgnoreCase(comment.getCommentState());
		MenuItem deleteItem = menu.getMenu().findItem(R.id.action_delete);
		// One item serves as both delete and restore. An own comment that its author hid (state
		// "deleted_author") keeps the item, and since isVisible is false it is titled as restore.
		deleteItem.setVisible(isMe && (isVisible || wasDeletedByMe));
		deleteItem.setTitle(isVisible ? this.activity.getString(R.string.report_delete)
				: this.activity.getString(R.string.report_restore));

		menu.getMenu().findItem(R.id.action_report).setVisible(!isMe && isVisible);
		menu.getMenu().findItem(R.id.action_quote).setVisible(isVisible);
		menu.setOnMenuItemClickListener(new CommentMenuItemListener(this));
		menu.show();
	}
}

/*
 * Compose screen for writing a new comment, answering or quoting an existing one, or editing an
 * existing comment, as chosen by the arguments. On view creation the arguments decide whether the
 * referenced comment is shown as a card above the input and whether the input is prefilled with
 * quoted or existing text. send packs the bean id, the target comment id and the text into a
 * bundle and posts an action event on the EventBus. A UserComment delivered on the bus triggers a
 * success toast, a CommentPostedEvent and an analytics event. The comment card is registered on
 * the bus in onCreateView and onStart and unregistered in onStop.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.dialog.usercontent.EditTimeoutDialogFragment;
import com.quabezo.ui.fragment.usercontent.AddUserContentFragment;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.support.FrenchDateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.Duration;

import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.DateTimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.cells.CommentViewHolder;

public class AddCommentFragment extends AddUserContentFragment {

	/**
	 * Puts the literal word Le before the formatted date, in French locale, for the quote header
	 * line.
	 */
	private static final DateTimeFormatter DATE_FORMAT = new DateTimeFormatterBuilder()
			.appendPattern("'Le' ").append(FrenchDateUtils.DATE_TIME_FORMAT).toFormatter(Locale.FRENCH);

	/**
	 * The whole parcelable comment is stored under "comment_id", and onCreateView reads it back
	 * from that key.
	 */
	public static Bundle createArguments(JVBean bean, UserComment comment, boolean isQuote, boolean isModify) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("bean", bean);
		arguments.putParcelable("comment_id", comment);
		arguments.putBoolean("quote", isQuote);
		arguments.putBoolean("modify", isModify);
		return arguments;
	}

	public static AddCommentFragment newInstance(JVBean bean, UserComment comment, boolean isQuote, boolean isModify) {
		Bundle arguments = createArguments(bean, comment, isQuote, isModify);
		AddCommentFragment instance = new AddCommentFragment();
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * Set only when not editing: the comment being answered or quoted, or null for a new comment.
	 */
	private UserComment comment;
	private boolean isQuote, isEditing;
	/**
	 * Used only in edit mode, together with editDate, which holds the edited comment's publish
	 * date for the timeout check in send.
	 */
	private int commentId;
	private OffsetDateTime editDate;

	private CommentViewHolder commentCard;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_add_comment;
	}

	@Override
	protected void setupContent() {
		// Tagged as an answer whenever a referenced comment is set, otherwise as a new comment.
		Screen screen = comment == null ? Screen.ADD_COMMENT : Screen.ADD_ANSWER;
		new TagEvent(screen).addParam("From", "").post();
	}

	@Override
	@NonNull
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		View userContent = layout.findViewById(R.id.user_content);
		TextView authorView = layout.findViewById(R.id.author);

		// One parcelable plays two roles: in edit mode it is the comment being edited and no card
		// is shown; otherwise it becomes the referenced comment.
		UserComment c = getArguments().getParcelable("comment_id");

		isEditing = getArguments().getBoolean("modify");
		isQuote = getArguments().getBoolean("quote");
		if (isEditing) {
			// c must be non-null in edit mode.
			commentId = c.getId();
			editDate = c.getPublishDate();
		} else {
			comment = c;
		}

		if (comment == null) {
			userContent.setVisibility(View.GONE);
			authorView.setVisibility(View.GONE);
		} else {
			comment.restoreContext(getActivity());
			userContent.setVisibility(View.VISIBLE);
			authorView.setVisibility(View.VISIBLE);
			authorView.setText(User.getAlias(comment.getUser(), getString(R.string.no_author_name)));

			JVBean jvBean = getArguments().getParcelable("bean");

			commentCard = new CommentViewHolder(userContent);
			commentCard.setCommentId(comment.getId());
			// The guard avoids registering twice; onStart may register the card again after a
			// stop.
			if (!EventBus.getDefault().isRegistered(commentCard)) {
				EventBus.getDefault().register(commentCard);
			}

			UserTextCardHelper.bindComment(getActivity(), commentCard, jvBean, comment, null, null, null, false);
			UserTextCardHelper.bindCollapsibleComment(getActivity(), commentCard, comment,
					getResources().getInteger(R.integer.review_user_max_lines), true);
		}

		// Prefill happens only on first creation, so restored input text is not overwritten.
		if (savedInstanceState == null) {
			// Quote mode needs a referenced comment; text is set only when the raw content is
			// non-empty, and the cursor then goes to the end.
			if (isQuote) {
				DalreMexContent content = comment.getContent();
				if (content != null && !TextUtils.isEmpty(content.getRaw())) {
					textInput.setText(buildQuoteText(comment));
					textInput.setSelection(textInput.getText().length());
				}

			} else if (isEditing) {
				if (c != null && c.getContent() != null && !TextUtils.isEmpty(c.getContent().getRaw())) {
					textInput.setText(c.getContent().getRaw());
				}
			}
		}

		return layout;
	}

	private CharSequence buildQuoteText(UserComment comment) {
		StringBuilder sb = new StringBuilder();

		sb.append(getString(R.string.quote_start,
				FrenchDateUtils.formatOrEmpty(this.comment.getPublishDate(), DATE_FORMAT),
				User.getAlias(this.comment.getUser(), getString(R.string.no_author_name))));

		// Each raw line becomes a line prefixed with "> "; for example "a\nb" yields "> a\n> b\n".
		try {
			BufferedReader reader = new BufferedReader(new StringReader(comment.getContent().getRaw()));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append("> ");
				sb.append(line);
				sb.append('\n');
			}
		} catch (IOException ignored) {
		}

		// Two line breaks end the quote so the user types below it.
		sb.append("\n");
		sb.append("\n");

		return sb;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-registers on start only for a card with a non-negative id, matching the unregister in
		// onStop.
		if (commentCard != null && commentCard.getCommentId() >= 0 && !EventBus.getDefault().isRegistered(commentCard)) {
			EventBus.getDefault().register(commentCard);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (commentCard != null && commentCard.getCommentId() >= 0 && EventBus.getDefault().isRegistered(commentCard)) {
			EventBus.getDefault().unregister(commentCard);
		}
	}

	@Subscribe
	public final void onCommentPosted(UserComment comment) {
		EventBus.getDefault().post(new CommentPostedEvent());

		Toast.makeText(getActivity(), R.string.comment_success, Toast.LENGTH_SHORT).show();

		// The analytics label checks edit first, then quote, then answer or new comment depending
		// on whether a referenced comment is set.
		String action;
		if (isEditing) {
			action = "Edited";
		} else if (isQuote) {
			action = "Quote";
		} else {
			action = (this.comment == null ? "Comments_Add" : "Comments_Answer");
		}
		JVBean bean = getArguments().getParcelable("bean");
		if (bean != null) {
			TagManager.ga().event(Category.CRM, "Comments").label(action)
					.customDimens(bean.customDimens()).tag();
		}
	}

	@Override
	protected void send() {
		if (isEditing) {
			// An edit older than UserComment.EDIT_TIMEOUT makes compareTo positive, shows the
			// timeout dialog and sends nothing.
			if (Duration.between(editDate, FrenchDateUtils.now()).compareTo(UserComment.EDIT_TIMEOUT) > 0) {
				new EditTimeoutDialogFragment().show(getChildFragmentManager(), null);
				return;
			}
		}

		Bundle bundle = new Bundle();
		JVBean bean = getArguments().getParcelable("bean");
		// Nothing is posted without a bean.
		if (bean != null) {
			bundle.putInt("beanId", bean.getId());
			if (comment != null) {
				// An answer targets the referenced comment's parent when it has one, so answering
				// a reply targets that reply's parent.
				bundle.putInt("comment_id", comment.getIdParent() != null ? comment.getIdParent() : comment.getId());
			}
			bundle.putString(UserComment.Body.COMMENT_CONTENT, textInput.getText().toString());

			// Edit mode sets comment_id to the edited comment's id and adds an artifact name; the
			// two modes post events built with different codes.
			if (isEditing) {
				bundle.putString("artifact", "updateComment");
				bundle.putInt("comment_id", commentId);
				EventBus.getDefault().post(new JVActionEvent.Builder(49).data(bundle).build());
			} else {
				EventBus.getDefault().post(new JVActionEvent.Builder(42).data(bundle).build());
			}
		}
	}

	@Override
	protected int getMinLengthMessageRes() {
		return R.string.comment_not_long_enough;
	}

	@Override
	protected int getMaxLength() {
		return 3;
	}

	@Override
	protected int getSendButtonLabelRes() {
		return R.string.send;
	}

	/**
	 * Posted on the bus, with no payload, once a posted comment comes back.
	 */
	public static class CommentPostedEvent {
	}
}

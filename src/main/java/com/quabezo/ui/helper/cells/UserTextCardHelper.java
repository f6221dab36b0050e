/*
 * Binds comments and reviews into a shared ReviewViewHolder cell and wires its buttons.
 * bindComment and bindReview both start with bindText for the shared parts (title, level, badge,
 * date, content), then add their own state handling, menus and listeners. The collapsible binders
 * measure the text to decide whether to clamp it under a gradient that toggles on tap.
 * loadSpanImages fetches inline images asynchronously and keeps its pending targets in the
 * TextView's tag. A vote changes the comment's vote and counters in memory and is announced on the
 * EventBus. A logged-out user goes through a login modal first, and the vote is applied only if
 * that modal returns RESULT_OK.
 */
package com.quabezo.ui.helper.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.comment.UserCommentVote;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.review.AbstractReview;
import com.quabezo.models.api.user.User;
import com.quabezo.models.comment.CommentVote;
import com.quabezo.models.comment.State;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IUserText;
import com.quabezo.ui.activity.AddCommentActivity;
import com.quabezo.ui.activity.NotLoggedModalActivity;
import com.quabezo.ui.activity.ReportActivity;
import com.quabezo.ui.activity.ShowCommentsActivity;
import com.quabezo.ui.widget.span.DistantImageSpan;
import com.quabezo.ui.widget.span.PlaceholderSpan;
import com.quabezo.ui.widget.span.Spoilable;
import com.quabezo.ui.widget.span.SpoilerSpan;
import com.squareup.picasso.Picasso;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.TextViewUtil;
import com.gardenor.util.view.ViewUtil;

import c4.CommentVoteEvent;

import app.support.FrenchDateUtils;
import app.support.ImageLoader;

import session.SessionManager;

import app.data2.EmptyPrepareTarget;

import org.greenrobot.eventbus.EventBus;

import app.cells.ReviewViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UserTextCardHelper {

	/**
	 * Asks whichever EventBus subscriber handles it to load the answers of the given comment.
	 * bindComment posts it when a comment has 10 or fewer answers.
	 */
	public static class LoadAnswersEvent {
		protected int commentId;

		public LoadAnswersEvent(int commentId) {
			this.commentId = commentId;
		}

		public int getCommentId() {
			return this.commentId;
		}
	}

	/**
	 * Run by bindText when the bottom button or the reply/vote block is tapped.
	 */
	public interface OnAnswersClickListener {
		public void onClick();
	}

	/**
	 * Run by bindText when the reply button is tapped; passing null hides that button.
	 */
	public interface OnCellClickListener {
		public void onClick();
	}

	/**
	 * A non-null parentComment marks the cell as an answer. Every listener set here captures
	 * comment and bean, so taps act on the objects bound at this point.
	 */
	public static void bindComment(FragmentActivity activity,
			ReviewViewHolder holder,
			JVBean bean,
			UserComment comment,
			UserComment parentComment,
			CharSequence commentLabel,
			@State String source,
			boolean allowReply) {
		// bindText gets a null cell listener, so it hides the reply button. That button is shown
		// again further down with its own listener.
		bindText(holder, comment, commentLabel, null, null, true, false);

		if (parentComment != null) {
			String userName = User.getAlias(parentComment.getUser(), null);
			if (!TextUtils.isEmpty(userName)) {
				// For an answer, the date line becomes "alias · long date" with the alias in
				// orange and a reply icon before it. If the parent author has no alias, the plain
				// date from bindText is kept. Both else branches clear the icon, because a holder
				// bound earlier may still carry it.
				String refCommentLabel = userName + " \u00b7 " + FrenchDateUtils.formatLongDate(comment.getPublishDate());
				TextViewUtil.setTextColor(holder.publishDate, refCommentLabel, userName, ContextCompat.getColor(activity, R.color.orange));
				holder.publishDate.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.picto_reponse), null, null, null);
				holder.publishDate.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.spacing_5));
			} else {
				holder.publishDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		} else {
			holder.publishDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// Only state "visible", in any letter case, counts as visible. Every other state,
		// including "deleted_author" and "error", shows italic text and disables voting.
		final boolean isVisible = "visible".equalsIgnoreCase(comment.getCommentState());
		// Images load only for visible comments, because the text of any other comment is replaced
		// just below.
		if (isVisible && comment.getSpannedContent() != null) {
			UserTextCardHelper.loadSpanImages(activity, holder.content, comment.getSpannedContent());
		}

		if (isVisible) {
			holder.content.setTypeface(null, Typeface.NORMAL);
		} else {
			holder.content.setTypeface(null, Typeface.ITALIC);

			if ("deleted_author".equalsIgnoreCase(comment.getCommentState())) {
				holder.content.setText(R.string.comment_deleted);
			} else if ("error".equalsIgnoreCase(comment.getCommentState())) {
				holder.content.setText(R.string.comment_error);
			} else {
				// A non-visible state other than the two known ones shows the raw content, in
				// italics, instead of a fixed message.
				holder.content.setText(comment.getContent().getRaw());
			}
		}

		final boolean isMe = comment.getUser() != null && User.isMe(comment.getUser().getId());
		// Controls are hidden for another user's non-visible comment, and for the viewer's own
		// comment in any state besides "visible" or "deleted_author". Examples: own "error" gives
		// hidden; own "deleted_author" gives shown, so it can be restored; another user's
		// "deleted_author" gives hidden.
		final boolean hideControls = (!"visible".equalsIgnoreCase(comment.getCommentState()) && !isMe) || (isMe && !"deleted_author".equalsIgnoreCase(comment.getCommentState()) && !"visible".equalsIgnoreCase(comment.getCommentState()));
		holder.topRightButton.setVisibility(hideControls ? View.GONE : View.VISIBLE);
		holder.topRightButton.setImageResource(R.drawable.icon_generic_dotts);
		// Each bind creates a new menu listener holding the current isMe and isVisible.
		holder.topRightButton.setOnClickListener(new CommentMenuClickListener(activity, isMe, isVisible, comment, bean, allowReply));

		setAnswersCount(activity, holder, comment, false);

		holder.bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With more than 10 answers the full comments screen opens; with 10 or fewer, a
				// LoadAnswersEvent is posted so the answers load in place.
				if (comment.getNbAnswers() > 10) {
					ShowCommentsActivity.startWithComment(activity, bean, comment, source);
				} else {
					EventBus.getDefault().post(new LoadAnswersEvent(comment.getId()));
				}
			}
		});

		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCommentActivity.startAnswer(activity, bean, comment, allowReply);
				new TagEvent("comments", "clic_add_answer", "").post();
			}
		});
		holder.replyButton.setVisibility(View.VISIBLE);

		UserTextCardHelper.bindVoteButtons(holder, comment);
		holder.upVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserTextCardHelper.voteComment(activity, comment, bean, 1);
			}
		});
		holder.downVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserTextCardHelper.voteComment(activity, comment, bean, -1);
			}
		});
		// The vote listeners are always attached, but setClickable(false) makes the buttons ignore
		// taps on own or non-visible comments. Their counts still show.
		final boolean canVote = !isMe && isVisible;
		holder.upVote.setClickable(canVote);
		holder.downVote.setClickable(canVote);
	}

	/**
	 * testContent becomes the title row through bindText. The top-right button is turned into a
	 * report action, and the mark is shown either as a number or as a text label.
	 */
	public static void bindReview(FragmentActivity activity, ReviewViewHolder holder, JVBean bean, String commentSource, AbstractReview review, CharSequence testContent, OnAnswersClickListener onAnswersClickListener, OnCellClickListener onCellClickListener, boolean showMenu, boolean showSeparator) {
		UserTextCardHelper.bindText(holder, review, testContent, onAnswersClickListener, onCellClickListener, showMenu, showSeparator);
		holder.noteTop.setText(Integer.toString(review.getMark()));

		// The separator takes the width of the wider note label; for example, 40 px and 55 px give
		// 55 px.
		int width = Math.max(TextViewUtil.measureTextWidth(holder.noteTop), TextViewUtil.measureTextWidth(holder.noteBottom));
		ViewUtil.setWidth(holder.separator, width);
		holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);

		if (review.getSpannedContent() != null) {
			UserTextCardHelper.loadSpanImages(activity, holder.content, review.getSpannedContent());
		}

		boolean isMe = (review.getUser() != null && review.getUser().isMe());
		holder.noteTop.setTextColor(isMe ? ContextCompat.getColor(activity, R.color.yellow) :
				ContextCompat.getColor(activity, R.color.orange));

		// For type -1 the numeric mark and separator are hidden. A text label and color from
		// Article are shown when the mark is above 0, and nothing is shown for a mark of 0 or
		// less.
		if (review.getType() == -1) {
			holder.noteTop.setVisibility(View.GONE);
			holder.separator.setVisibility(View.GONE);
			holder.noteBottom.setVisibility(View.GONE);

			if (review.getMark() > 0) {
				holder.notePreview.setVisibility(View.VISIBLE);
				holder.notePreview.setTextColor(ContextCompat.getColor(activity, Article.getColorResMark(review.getMark())));
				holder.notePreview.setText(Article.getTextResMark(review.getMark()));
			} else {
				holder.notePreview.setVisibility(View.GONE);
			}
		} else {
			holder.noteTop.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
			holder.noteBottom.setVisibility(View.VISIBLE);
			holder.notePreview.setVisibility(View.GONE);
		}

		holder.bottomButton.setText(R.string.more_review);

		// For reviews this button opens a report screen rather than the comment menu.
		holder.topRightButton.setImageResource(R.drawable.ic_menu_picto_warning_user);
		holder.topRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportActivity.startReviewReport(activity, bean, commentSource, review.getId());
			}
		});
	}

	/**
	 * Binds the parts shared by comments and reviews. getSpannedContent is called on userText
	 * without a null check, so callers pass a non-null userText.
	 */
	public static void bindText(ReviewViewHolder holder, IUserText userText, CharSequence testContent, OnAnswersClickListener onAnswersClickListener, OnCellClickListener onCellClickListener, boolean showMenu, boolean showSeparator) {
		// The title row is hidden when testContent is null or empty.
		holder.titleContainer.setVisibility(TextUtils.isEmpty(testContent) ? View.GONE : View.VISIBLE);
		holder.separatorTitle.setText(testContent);

		// The level label appears only when User.getUserLevel, given "" as its default, returns
		// non-null.
		if (userText != null && User.getUserLevel(userText.getUser(), "") != null) {
			holder.userlevelUsersComment.setVisibility(View.VISIBLE);
			String userLevelString = User.getUserLevel(userText.getUser(), "");
			holder.userlevelUsersComment.setText(userLevelString);
		}

		if (userText != null && User.hasNftBadge(userText.getUser())) {
			holder.genesisPassIcon.setVisibility(View.VISIBLE);
			holder.genesisPassDot.setVisibility(View.VISIBLE);
		}

		// A null cell listener both hides the reply button and clears its click listener.
		holder.replyButton.setVisibility(onCellClickListener != null ? View.VISIBLE : View.GONE);
		holder.replyButton.setOnClickListener(onCellClickListener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCellClickListener.onClick();
			}
		});

		if (userText != null) {
			holder.publishDate.setText(FrenchDateUtils.formatLongDate(userText.getPublishDate()));
		}
		holder.topRightButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);

		// Null content becomes an empty SpannedString, so an earlier cell's text is cleared.
		// BufferType.SPANNABLE keeps the stored text span-aware for later span updates.
		Spanned spannedContent = userText.getSpannedContent();
		if (spannedContent == null) {
			spannedContent = new SpannedString("");
		}
		holder.content.setText(spannedContent, TextView.BufferType.SPANNABLE);

		// The bottom button and the reply/vote block share one listener; null clears any earlier
		// one on both.
		View.OnClickListener commentsClickListener = onAnswersClickListener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnswersClickListener.onClick();
			}
		};
		holder.bottomButton.setOnClickListener(commentsClickListener);
		holder.replyVoteBlock.setOnClickListener(commentsClickListener);
	}

	/**
	 * Works on a copy of the content and swaps each PlaceholderSpan for a DistantImageSpan with
	 * the same range and flags. The copy is pushed to the TextView only once the counter, set to
	 * the span count, reaches zero. Both onBitmapLoaded and onBitmapFailed decrement it.
	 */
	public static void loadSpanImages(FragmentActivity activity, final TextView textView, Spanned spannedContent) {

		// The content is copied into a builder, because spans are removed and added while images
		// arrive.
		final SpannableStringBuilder text = new SpannableStringBuilder(spannedContent);

		final PlaceholderSpan[] spans = text.getSpans(0, text.length(), PlaceholderSpan.class);
		if (spans != null) {
			final AtomicInteger pendingRequests = new AtomicInteger(spans.length);

			for (final PlaceholderSpan placeholder : spans) {
				// The range and flags are read first, because the placeholder is removed before
				// its replacement is placed over the same range.
				final int start = text.getSpanStart(placeholder);
				final int end = text.getSpanEnd(placeholder);
				final int flags = text.getSpanFlags(placeholder);

				final EmptyPrepareTarget target = new EmptyPrepareTarget() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						text.removeSpan(placeholder);
						DistantImageSpan span = new DistantImageSpan(activity, bitmap, placeholder.getUrl(), placeholder.isVideo(), placeholder.isSmiley());
						span.setHiddenBySpoiler(placeholder.isHidden());
						text.setSpan(span, start, end, flags);

						// Whichever callback brings the counter to zero, success or failure, sets
						// the finished text. For example, with 3 images the third callback sets
						// it.
						if (pendingRequests.decrementAndGet() <= 0) {
							textView.setText(text);
							// Free memory
							textView.setTag(null);
						}
					}

					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
						// A failed smiley loses its placeholder; other failed images keep theirs.
						if (placeholder.isSmiley()) {
							text.removeSpan(placeholder);
						}

						if (pendingRequests.decrementAndGet() <= 0) {
							textView.setText(text);
							// Free memory
							textView.setTag(null);
						}
					}
				};
				// Each target is added to a list in the TextView's tag, so the target stays
				// referenced until the last callback clears the tag. Repeated calls on the same
				// TextView add to the existing list.
				@SuppressWarnings("unchecked")
				List<EmptyPrepareTarget> targetList = (List<EmptyPrepareTarget>) textView.getTag();
				if(targetList == null) {
					targetList = new ArrayList<>();
				}
				targetList.add(target);
				textView.setTag(targetList);

				// Each image is requested at the placeholder's final size, in ARGB_8888, with no
				// placeholder image.
				Point size = placeholder.getFinalSize();
				ImageLoader.with(activity)
						.loadString(placeholder.getUrl())
						.setConfig(Bitmap.Config.ARGB_8888)
						.disablePlaceholder()
						.resize(size.x, size.y)
						.intoTarget(target);
			}
		}
	}

	/**
	 * Holds a pending vote while the user goes through the login modal. Its Handler uses the main
	 * looper, so onReceiveResult, and with it applyVote, runs on the main thread. Any result other
	 * than RESULT_OK drops the vote.
	 */
	private static class LoginForVoteResultReceiver extends ResultReceiver {

		private UserComment comment;
		private JVBean bean;
		@CommentVote
		private int vote;

		LoginForVoteResultReceiver(UserComment comment, JVBean bean, @CommentVote int vote) {
			super(new Handler(Looper.getMainLooper()));
			this.comment = comment;
			this.bean = bean;
			this.vote = vote;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == Activity.RESULT_OK) {
				applyVote(this.comment, this.bean, this.vote);
			}
		}


	}

	private static void voteComment(FragmentActivity activity, UserComment comment, JVBean bean, @CommentVote int vote) {
		boolean isLoggedIn = SessionManager.getInstance().getSession().isLoggedIn();
		if (isLoggedIn) {
			applyVote(comment, bean, vote);
		} else {
			LoginForVoteResultReceiver resultReceiver = new LoginForVoteResultReceiver(comment, bean, vote);
			NotLoggedModalActivity.startWithReceiver(activity, R.string.alert_not_logged_comment, resultReceiver);
		}
	}

	/**
	 * Voting the same way as before removes the vote; any other vote replaces it. The counters
	 * change so the totals stay consistent. Examples: 0 to +1 adds 1 to plus. -1 to +1 gives minus
	 * -1 and plus +1. +1 to +1 resets to 0 and gives plus -1. +1 to -1 gives minus +1 and plus -1.
	 */
	private static void applyVote(UserComment comment, JVBean bean, @CommentVote int vote) {

		int previousVote = comment.getUserVote();

		Bundle data = new Bundle(2);
		data.putInt("beanId", bean.getId());
		data.putInt("comment_id", comment.getId());

		int modifyMinus = 0;
		int modifyPlus = 0;
		if (vote == previousVote) {
			comment.setUserVote(0);

			if (previousVote == 1) {
				modifyMinus = 0;
				modifyPlus = -1;
			} else if (previousVote == -1) {
				modifyMinus = -1;
				modifyPlus = 0;
			}

			// A removal is tracked only through a TagEvent. A new or switched vote is tracked
			// through TagManager as Like or Dislike.
			EventBus.getDefault().post(new JVActionEvent.Builder(44).data(data).build());
			new TagEvent("comments", "clic_vote", "remove").post();
		} else {
			comment.setUserVote(vote);

			if (vote == 1) {
				modifyMinus = previousVote == -1 ? -1 : 0;
				modifyPlus = 1;
			} else if (vote == -1) {
				modifyMinus = 1;
				modifyPlus = previousVote == 1 ? -1 : 0;
			}
			EventBus.getDefault().post(new JVActionEvent.Builder(vote == 1 ? 43 : 45).data(data).build());
			TagManager.ga()
					.event(Category.CRM, "Comments")
					.label(vote == 1 ? "Like" : "Dislike")
					.customDimens(bean.customDimens())
					.tag();
		}

		// The counters change in place on the object from getVotes, so that object must not be
		// null. CommentVoteEvent lets subscribers redraw the counts.
		UserCommentVote votes = comment.getVotes();
		votes.minus = votes.minus + modifyMinus;
		votes.plus = votes.plus + modifyPlus;
		EventBus.getDefault().post(new CommentVoteEvent(comment));
	}

	public static void setAnswersCount(Context context, ReviewViewHolder holder, UserComment comment, boolean isMask) {
		int resId = isMask ? R.plurals.nb_answers_mask : R.plurals.nb_answers;
		// The plural form is chosen from the answer count, and the count is formatted into the
		// string; for example, 3 answers uses the plural form with 3. isMask switches to the other
		// plural resource.
		holder.bottomButton.setText(context.getResources().getQuantityString(resId, comment.getNbAnswers(), comment.getNbAnswers()));
	}

	/**
	 * Must run after the content text is set. It casts that text to Spanned, looks for links in it
	 * and counts its lines to decide whether to clamp.
	 */
	public static void bindCollapsibleComment(final Activity activity,
			final ReviewViewHolder holder,
			final UserComment comment,
			final int maxLineLimit,
			boolean hideButtons) {

		UserTextCardHelper.setupAuthorAvatar(activity, holder, comment, maxLineLimit, "comments", activity.getResources().getDimensionPixelSize(R.dimen.comment_cell_avatar_size));

		Spanned spannedComment = (Spanned) holder.content.getText();
		final boolean hasClickableSpans = spannedComment.getSpans(0, spannedComment.length(), ClickableSpan.class).length > 0;

		View.OnClickListener collapsableTapListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible gradient marks the collapsed state, so a tap expands the text, and a
				// tap on expanded text clamps it again.
				if (holder.hideGradient.getVisibility() == View.GONE) {
					holder.hideGradient.setVisibility(View.VISIBLE);
					holder.content.setMaxLines(maxLineLimit);
				} else {
					holder.hideGradient.setVisibility(View.GONE);

					// Expand fully; with links, drop the toggle listeners so the links stay clickable.
					holder.content.setMaxLines(Integer.MAX_VALUE);
					if (hasClickableSpans) {
						holder.content.setOnClickListener(null);
						holder.hideGradient.setOnClickListener(null);
						holder.content.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}
		};

		// The text width is the screen width minus two spacing_10 paddings, minus the answer
		// indent for a child comment. For example, 1080 − 2×30 − 48 gives 972 px.
		int screenWidth = ScreenUtil.getScreenWidth(activity);
		int horizontalPadding = (activity.getResources().getDimensionPixelOffset(R.dimen.spacing_10) * 2);
		int childrenLeftPadding = comment.getIdParent() == null ? 0 : activity.getResources().getDimensionPixelOffset(R.dimen.comment_children_left_padding);
		int availableWidth = screenWidth - horizontalPadding - childrenLeftPadding;

		int nbLines = TextViewUtil.countLines(holder.content, availableWidth);
		if (nbLines > maxLineLimit) {
			// The gradient is (maxLineLimit − 3) lines tall, but at least one line. For example, a
			// limit of 6 at 50 px per line gives 150 px, and a limit of 3 gives 50 px.
			ViewUtil.setHeight(holder.hideGradient, Math.max(maxLineLimit - 3, 1) * holder.content.getLineHeight());
			holder.hideGradient.setVisibility(View.VISIBLE);
		} else {
			holder.hideGradient.setVisibility(View.GONE);
		}

		holder.authorHeader.setPadding(childrenLeftPadding, 0, 0, 0);
		holder.replyVoteBlock.setPadding(childrenLeftPadding, 0, 0, 0);
		// Only one of link handling or the tap toggle is active at first: clamped text gets the
		// toggle, and text that fits gets link handling.
		holder.content.setMovementMethod(nbLines > maxLineLimit ? null : LinkMovementMethod.getInstance());
		holder.content.setOnClickListener(nbLines > maxLineLimit ? collapsableTapListener : null);
		holder.hideGradient.setOnClickListener(nbLines > maxLineLimit ? collapsableTapListener : null);

		// Subcomments cannot have children.
		if (comment.getIdParent() != null) {
			holder.bottomButton.setVisibility(View.GONE);
		} else if (comment.getNbAnswers() == 0) {
			holder.bottomButton.setVisibility(View.GONE);
		} else {
			holder.bottomButton.setVisibility(View.VISIBLE);
		}

		// hideButtons overrides all the visibility choices above.
		if(hideButtons) {
			holder.bottomButton.setVisibility(View.GONE);
			holder.topRightButton.setVisibility(View.GONE);
			holder.replyButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The width estimate also subtracts the mark label's width and review_cell_vertical_padding.
	 * The mark label is then colored by its mark or by its type.
	 */
	public static void bindCollapsibleReview(final Activity activity, final ReviewViewHolder holder, final AbstractReview review, final int maxLineLimit) {
		UserTextCardHelper.setupAuthorAvatar(activity, holder, review, maxLineLimit, "reviews", activity.getResources().getDimensionPixelSize(R.dimen.review_cell_avatar_size));

		int horizontalPadding = (activity.getResources().getDimensionPixelOffset(R.dimen.spacing_16) * 2);
		int verticalPadding = activity.getResources().getDimensionPixelOffset(R.dimen.review_cell_vertical_padding);
		int availableWidth = ScreenUtil.getScreenWidth(activity) - horizontalPadding - TextViewUtil.measureTextWidth(holder.noteTop) - verticalPadding;

		int nbLines = TextViewUtil.countLines(holder.content, availableWidth);
		if (nbLines > maxLineLimit) {
			ViewUtil.setHeight(holder.hideGradient, Math.max(maxLineLimit - 3, 1) * holder.content.getLineHeight());
			holder.hideGradient.setVisibility(View.VISIBLE);
		} else {
			holder.hideGradient.setVisibility(View.GONE);
		}

		if (review.getType() == -1) {
			holder.noteTop.setTextColor(ContextCompat.getColor(activity, Article.getColorResMark(review.getMark())));
		} else {
			// For any type other than -1, the value of getType is passed as a color resource id.
			holder.noteTop.setTextColor(ContextCompat.getColor(activity, review.getType()));
		}
	}

	/**
	 * Returns a comment cell to its expanded form: padding restored, gradient hidden, no line
	 * limit and the bottom button hidden. The toggle listeners are removed and link handling is
	 * restored only when the text contains clickable spans.
	 */
	public static void resetCommentCell(Context context, ReviewViewHolder holder) {
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_10);
		holder.itemView.setPadding(padding, padding, padding, 0);

		holder.hideGradient.setVisibility(View.GONE);
		holder.content.setMaxLines(Integer.MAX_VALUE);

		Spanned spannedComment = (Spanned) holder.content.getText();
		boolean hasClickableSpans = spannedComment.getSpans(0, spannedComment.length(), ClickableSpan.class).length > 0;
		if (hasClickableSpans) {
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			holder.content.setOnClickListener(null);
			holder.hideGradient.setOnClickListener(null);
		}

		holder.bottomButton.setVisibility(View.GONE);
	}

	/**
	 * Callers pass a pixel size from getDimensionPixelSize as resId. The profile-click TagEvent
	 * uses the given category. Content is clamped to maxLineLimit here and the bottom button is
	 * shown, though the collapsible binders may hide it again.
	 */
	public static void setupAuthorAvatar(final Activity activity, final ReviewViewHolder holder, final IUserText iUserText, final int maxLineLimit, String category, int resId) {
		boolean zoomAvatar = true;
		TagEvent tagEvent = new TagEvent(category, "clic_profile", "");
		User.loadAvatarUrl(activity, iUserText.getUser(), holder.image, holder.username, resId, R.drawable.avatar_avis_lecteurs_avis, zoomAvatar, tagEvent);

		holder.content.setMaxLines(maxLineLimit);
		holder.bottomButton.setVisibility(View.VISIBLE);
	}

	public static void refreshSpoilerState(TextView textView) {
		CharSequence text = textView.getText();
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			// Each SpoilerSpan copies its hidden flag to every Spoilable span found within its
			// range.
			for (SpoilerSpan spoilerSpan : spanned.getSpans(0, spanned.length(), SpoilerSpan.class)) {
				Spoilable[] spoilables = spanned.getSpans(spanned.getSpanStart(spoilerSpan), spanned.getSpanEnd(spoilerSpan), Spoilable.class);
				for (Spoilable spoilable : spoilables) {
					spoilable.setHiddenBySpoiler(spoilerSpan.isHidden());
				}
			}
		}

		// Setting the text again makes the view redraw with the updated spoiler flags; non-Spanned
		// text is simply set again.
		textView.setText(text, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Shows whether the viewer voted up or down through the selected state, along with both
	 * counts.
	 */
	public static void bindVoteButtons(ReviewViewHolder holder, UserComment comment) {
		holder.upVote.setSelected(comment.isUpVote());
		holder.upVote.setText(Integer.toString(comment.upVoteCount()));
		holder.downVote.setSelected(comment.isDownVote());
		holder.downVote.setText(Integer.toString(comment.downVoteCount()));
	}
}

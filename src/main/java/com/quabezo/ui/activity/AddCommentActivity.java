/*
 * Opens a screen for writing a comment. The start overloads all lead to one private start. It
 * builds the AddCommentFragment arguments, adds the allowReply and showComments flags, and
 * launches the screen for a result under REQUEST_CODE. onCreate sets the title and adds the
 * fragment only on the first creation, then sets the result to cancelled. onCommentPosted receives
 * the posted event, sets RESULT_OK, optionally opens the comment list for the "bean" extra, and
 * closes. Back presses go to the fragment first.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.fragment.usercontent.comment.AddCommentFragment;

import org.greenrobot.eventbus.Subscribe;

import app.ui.pager.OnBackPressedListener;
import base.BaseLayoutActivity;
import deeplink.Navigator;

/**
 * Writes a comment on a bean: a new one, a reply to "comment", a quote of it, or an edit of it.
 * Once posted the screen closes with RESULT_OK; with "showComments" the comment list opens then.
 */
public class AddCommentActivity extends BaseLayoutActivity {
    /**
     * Callers compare onActivityResult's request code with this value.
     */
    public static final int REQUEST_CODE = Navigator.nextUniqueId();

    public static void startNewComment(Activity activity, JVBean bean, boolean showComments) {
        // No comment is given, so the fragment starts a new comment. Replies are allowed.
        start(activity, bean, null, false, false, true, showComments);
    }

    /** Replies to parentComment. */
    public static void start(Activity activity, JVBean bean, UserComment parentComment, boolean showComments) {
        // Not a quote and not an edit; replies are allowed.
        start(activity, bean, parentComment, false, false, true, showComments);
    }

    public static void start(Activity activity, JVBean bean, UserComment comment, boolean isQuote, boolean isModify, boolean allowReply) {
        // The comment list is never opened after posting from this overload.
        start(activity, bean, comment, isQuote, isModify, allowReply, false);
    }

    public static void startAnswer(Activity activity, JVBean bean, UserComment comment, boolean allowReply) {
        // The same as a reply, but the caller chooses allowReply and the comment list stays
        // closed.
        start(activity, bean, comment, false, false, allowReply, false);
    }

    private static void start(Activity activity, JVBean bean, UserComment comment, boolean isQuote, boolean isModify, boolean allowReply, boolean showComments) {
        // The fragment's own arguments go in first, then the two flags that this activity reads.
        Intent intent = new Intent(activity, AddCommentActivity.class)
                .putExtras(AddCommentFragment.createArguments(bean, comment, isQuote, isModify))
                .putExtra("allowReply", allowReply)
                .putExtra("showComments", showComments);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The title follows the boolean "modify" extra, which is false when it is absent.
            getSupportActionBar().setTitle(getIntent().getBooleanExtra("modify", false) ? R.string.edit_comment_title : R.string.add_comment_title);
        }

        // On re-creation the fragment manager restores the fragment by itself; adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            AddCommentFragment fragment = new AddCommentFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // The default result: leaving without posting reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Subscribe
    public final void onCommentPosted(AddCommentFragment.CommentPostedEvent event) {
        setResult(RESULT_OK);
        // Opened before finish, so the comment list takes this screen's place.
        if (getIntent().getBooleanExtra("showComments", false)) {
            ShowCommentsActivity.start(this, getIntent().getParcelableExtra("bean"));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Falls back to the normal back behaviour when the fragment does not handle back presses
        // or returns false.
        if (!(fragment instanceof OnBackPressedListener) || !((OnBackPressedListener) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}

/*
 * Shows the comment list for a content item in a CommentListFragment, optionally focused on one
 * comment and state, under a toolbar with an up button. Callers start it for a result with
 * AddCommentActivity.REQUEST_CODE. The result starts as RESULT_CANCELED and becomes RESULT_OK
 * after a CommentStateEvent or an OK add-comment result. Framework activity results are held in a
 * ResultPropagator and dispatched from onStart and onResume.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.comment.State;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.ui.fragment.helper.ResultPropagator;
import com.quabezo.ui.fragment.usercontent.comment.CommentListFragment;

import app.base.PremiumInterstitialActivity;
import c4.CommentStateEvent;
import events.ActivityResultEvent;
import org.greenrobot.eventbus.Subscribe;

public class ShowCommentsActivity extends PremiumInterstitialActivity {

    private Toolbar toolbar;
    private ResultPropagator resultPropagator = new ResultPropagator();

    public static void start(Activity activity, JVBean event) {
        // Opens the list for the bean alone, with no focused comment or state.
        startWithComment(activity, event, null, null);
    }

    public static void startWithComment(Activity activity, JVBean jvBean, UserComment comment, @State String commentState) {
        Intent intent = new Intent(activity, ShowCommentsActivity.class);
        intent.putExtras(CommentListFragment.createArguments(jvBean, comment, commentState));
        // Started for a result so the caller learns through RESULT_OK whether comments changed.
        activity.startActivityForResult(intent, AddCommentActivity.REQUEST_CODE);
    }

    /** Allow propagation to fragments of old result API for activities **/
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The framework delivers this before onResume, so the result is stored here and dispatched
        // from onStart and onResume.
        resultPropagator.setResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_content);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.comments_title);
        }

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            // Reads the extras under the keys bean, comment_id and commentState.
            CommentListFragment fragment = CommentListFragment.newInstance(
                (JVBean) getIntent().getParcelableExtra("bean"),
                (UserComment) getIntent().getParcelableExtra("comment_id"),
                getIntent().getStringExtra("commentState")
            );
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commit();
        }

        // The default result, so leaving without any comment change reports canceled.
        setResult(RESULT_CANCELED);

        CustomTabsHelperFragment.attachTo(this);
    }

    @Subscribe public final void onCommentStateChanged(CommentStateEvent event) {
        // Once set to OK, nothing here sets the result back to canceled.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity and returns whatever result is currently set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resultPropagator.dispatch();
    }

    @Override
    protected void onStart() {
        super.onStart();
        resultPropagator.dispatch();
    }

    /**
     * Event handler named like the framework callback but taking an ActivityResultEvent. It only
     * acts on the add-comment request code with RESULT_OK.
     */
    @Subscribe public final void onActivityResult(ActivityResultEvent event) {
        if (event.getRequestCode() == AddCommentActivity.REQUEST_CODE) {
            if (event.getResultCode() == RESULT_OK) {
                setResult(RESULT_OK);
            }
        }
    }
}

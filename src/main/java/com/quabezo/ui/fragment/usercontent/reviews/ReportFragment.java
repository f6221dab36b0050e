/*
 * Lets a user report a piece of content or a user, talking to the backend only through action 40
 * events on the EventBus. On first creation it posts a request without a report to load the reason
 * state. If that state carries a preset reason ("boost"), the reason is fixed and the text block
 * stays hidden; otherwise tapping the reason block opens a category picker. Pressing send opens a
 * captcha dialog, and picking a captcha answer builds a Report and posts it. Success or error for
 * a submission closes the modal with an OK or cancelled result. Subscriptions are active only
 * between onStart and onStop.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.report.Reason;
import com.quabezo.models.api.report.ReasonCategory;
import com.quabezo.models.api.report.ReasonState;
import com.quabezo.models.api.report.Report;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.api.SuccessEvent;
import com.quabezo.ui.activity.ModalActivity;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.fragment.dialog.CaptchaDialogFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.util.BundleSparseArrays;
import app.util.ViewUtils;

import app.support.BatchTracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment handling the Report content operations.
 */
public class ReportFragment extends AbstractFragment {

    private View reasonBlock;
    private TextView reasonView;
    private View progressBar;
    private EditText textInput;
    private View reportTextBlock;

    /**
     * True when the loaded reason state already named a reason, which then cannot be changed and
     * on its own enables sending.
     */
    private boolean boost;

    /**
     * Reason categories offered by the picker dialog, saved across recreation; null means the
     * state has not arrived.
     */
    private List<ReasonCategory> categories;
    private Reason reason;

    /**
     * customDims holds the bean's custom dimensions for screen and CRM tagging, and userTextId
     * names the reported text within the bean.
     */
    public static Bundle buildReportArgs(JVBean bean, String machine, int userTextId, String artifact) {
        final Bundle args = new Bundle();
        args.putInt("beanId", bean.getId());
        BundleSparseArrays.putSparseStringArray(args, "customDims", bean.customDimens());
        args.putString("machine", machine);
        args.putInt("userTextId", userTextId);
        args.putString("artifact", artifact);

        return args;
    }

    /**
     * Puts the user id under "beanId", so buildReportBundle sends it as the bean id. There is no
     * machine, userTextId or customDims, so userTextId reads back as 0.
     */
    public static Bundle buildUserReportArgs(User user, String artifact) {
        final Bundle args = new Bundle();
        args.putInt("beanId", user.getId());
        args.putString("artifact", artifact);
        return args;
    }

    /**
     * Requires both the addReport flag and a known artifact, so the state request, which has no
     * addReport, never counts as a submission.
     */
    private boolean isReportAction(Bundle bundle) {
        return bundle.containsKey("addReport") && bundle.getBoolean("addReport") && bundle.containsKey("artifact") && Report.POSSIBLE_ARTIFACTS.contains(bundle.getString("artifact"));
    }

    public String getMachine() {
        return getArguments().getString("machine");
    }

    /**
     * With a null report this is the reason state request. With a report it becomes a submission
     * that isReportAction recognises.
     */
    public Bundle buildReportBundle(Report report) {
        final Bundle bundle = new Bundle();
        bundle.putString("artifact", getArguments().getString("artifact"));
        bundle.putInt("beanId", getArguments().getInt("beanId"));
        bundle.putInt("userTextId", getArguments().getInt("userTextId"));

        if (report != null) {
            bundle.putBoolean("addReport", true);
            bundle.putParcelable("report", report);
        }

        return bundle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Screen tagging runs when the arguments carry a "beanId", with the stored custom dimensions if any.
        if (getArguments().containsKey("beanId")) {
            if (getArguments().containsKey("customDims")) {
                TagManager.ga()
                        .screen("Report")
                        .customDimens(BundleSparseArrays.readSparseStringArray(getArguments(), "customDims"))
                        .tag();
            } else {
                TagManager.ga()
                        .screen("Report")
                        .tag();
            }

            BatchTracker.INSTANCE.trackPageVisit("Report");
        }
    }

    /**
     * reason is set whenever send is visible, because the send item shows only with a chosen
     * reason or boost, and both boost paths set reason. The captcha answer is the image value at
     * the selected index. The progress bar stays visible until onSuccess or onError.
     */
    @Subscribe
    final public void onCaptchaSelected(CaptchaDialogFragment.CaptchaSelectedEvent event) {
        Report report = new Report(
                reason.getId(),
                textInput.getText().toString(),
                event.getSession().getSessionId(),
                event.getSession().getImageKey(),
                event.getSession().getImageValues().get(event.getSelectedIndex())
        );

        progressBar.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new JVActionEvent.Builder(40)
                .data(buildReportBundle(report))
                .selectedMachine(getMachine())
                .build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_report, container, false);
        reasonBlock = root.findViewById(R.id.reason_block);
        reasonView = root.findViewById(R.id.reason);
        reportTextBlock = root.findViewById(R.id.report_text_block);
        textInput = root.findViewById(R.id.text);
        progressBar = root.findViewById(R.id.progress_bar_fs);

        // A fresh creation requests the reason state. A restored one reuses the saved fields, shows
        // the reason block again (or re-requests the state if it was not loaded) and refreshes the menu.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new JVActionEvent.Builder(40)
                    .data(buildReportBundle(null))
                    .selectedMachine(getMachine())
                    .build());
        } else {
            categories = savedInstanceState.getParcelableArrayList("reasons");
            reason = savedInstanceState.getParcelable("reason");
            boost = savedInstanceState.getBoolean("boost");
            if (categories == null && !boost) {
                progressBar.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new JVActionEvent.Builder(40)
                        .data(buildReportBundle(null))
                        .selectedMachine(getMachine())
                        .build());
            } else {
                restoreReasonBlock();
            }
            getActivity().invalidateOptionsMenu();
        }

        // setHasOptionsMenu is called on both paths so the send item exists to be toggled by
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * Hides the progress bar and shows any error message. Only a failed submission closes the
     * modal as cancelled; a failed state request leaves the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onError(ErrorEvent event) {
        progressBar.setVisibility(View.GONE);
        if (event.getError() != null) {
            Toast.makeText(getActivity(), event.getError().getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (event.getActionEvent().getData() != null && isReportAction(event.getActionEvent().getData())) {
            EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_CANCELED));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send only opens the captcha dialog; the report itself is posted from onCaptchaSelected
        // once an answer is picked.
        if (item.getItemId() == R.id.send) {
            new CaptchaDialogFragment().show(getChildFragmentManager(), "captcha");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewUtils.hideKeyboard(getActivity());
    }

    /**
     * Send stays hidden until a reason is picked or preset, and invalidateOptionsMenu calls re-run
     * this check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.send);
        item.setVisible(reason != null || boost);
    }

    /**
     * Refreshes the menu so the send item appears now that a reason exists.
     */
    @Subscribe
    final public void onReasonSelected(ReportReasonsDialogFragment.ReasonSelectedEvent event) {
        reason = event.getReason();
        reasonView.setText(reason.getTitle());
        reasonView.setSelected(true);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * With a preset reason the block loses its click listener and the text is cleared, leaving the
     * report text block hidden. Otherwise the text block is shown and the block opens the picker
     * over the loaded categories.
     */
    @Subscribe
    final public void onReportStateLoaded(ReasonState reasonState) {
        progressBar.setVisibility(View.GONE);
        boost = reasonState.getReason() != null;
        categories = reasonState.getCategories();
        reasonBlock.setVisibility(View.VISIBLE);
        if (boost) {
            reasonView.setText(reasonState.getReason().getTitle());
            reasonBlock.setOnClickListener(null);
            reasonBlock.setSelected(true);
            reason = reasonState.getReason();
            textInput.setText("");
        } else {
            reportTextBlock.setVisibility(View.VISIBLE);
            reasonBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportReasonsDialogFragment.newInstance(categories).show(getChildFragmentManager(), "reasons");
                }
            });
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Mirrors onReportStateLoaded from saved fields but leaves the text input unchanged. Without
     * boost, the reason view is marked selected only if a reason had been picked.
     */
    private void restoreReasonBlock() {
        reasonBlock.setVisibility(View.VISIBLE);
        if (reason != null) {
            reasonView.setText(reason.getTitle());
        }
        if (boost) {
            reasonBlock.setSelected(true);
        } else {
            reasonView.setSelected(reason != null);
            reportTextBlock.setVisibility(View.VISIBLE);
            reasonBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportReasonsDialogFragment.newInstance(categories).show(getChildFragmentManager(), "reasons");
                }
            });
        }
    }

    /**
     * categories is copied into an ArrayList because the bundle needs one. A null value is stored
     * as null, which makes onCreateView request the state again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("reasons", categories == null ? null : new ArrayList<>(categories));
        outState.putBoolean("boost", boost);
        outState.putParcelable("reason", reason);
    }

    /**
     * Registering here and unregistering in onStop means events posted while the fragment is
     * stopped are not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Any success hides the progress bar, but only a submission closes the modal with RESULT_OK
     * and sends the CRM "Report" event with the stored custom dimensions.
     */
    @Subscribe
    final public void onSuccess(SuccessEvent event) {
        progressBar.setVisibility(View.GONE);
        if (event.getActionEvent() != null && event.getActionEvent().getData() != null && isReportAction(event.getActionEvent().getData())) {
            EventBus.getDefault().post(new ModalActivity.CloseResult(Activity.RESULT_OK));

            TagManager.ga()
                    .event(Category.CRM, "Report")
                    .customDimens(BundleSparseArrays.readSparseStringArray(getArguments(), "customDims"))
                    .label("Report")
                    .tag();
        }
    }
}

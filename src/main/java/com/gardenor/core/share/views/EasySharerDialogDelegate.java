/*
 * Holds the behaviour that the share dialog classes forward their lifecycle calls to. onCreate
 * reads the arguments written by buildConfig and builds an EasySharerManager. The manager's
 * adapter feeds the list that onCreateView inflates, and onStart dismisses the dialog when that
 * adapter has no items. The delegate registers itself as the manager's share listener, so a picked
 * target is passed on to the parent fragment or host activity and then closes the dialog. onCreate
 * must run before onCreateView, onStart or any share event, since they all use the manager it
 * creates.
 */
package com.gardenor.core.share.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.R;
import com.gardenor.core.share.managers.EasySharerManager;
import com.gardenor.core.share.models.EasyShareEvent;

public class EasySharerDialogDelegate implements EasySharerManager.OnShareListener {

    /**
     * These keys are written in buildConfig and read back in onCreate, so both sides must use the
     * same constants.
     */
    private final static String ARG_INTENT = "arg-intent";
    private final static String ARG_VIEW_BUILDER = "arg-view-builder";
    private final static String ARG_TITLE = "arg-title";

    /**
     * This fixed tag lets show() find a share dialog that is already attached and remove it in the
     * same transaction that adds the new one.
     */
    private final static String FGTTAG_EASY_SHARER_DIALOG = "fgttag-easysharerdialog";




    /*********************************
     * Launch
     *********************************/

    static Bundle buildConfig(@Nullable EasySharerManager.ViewBuilder viewBuilder,
                                        @NonNull Intent intent, @Nullable String title) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_INTENT, intent);
        // The key is written only when a builder is given, because onCreate decides on a custom
        // layout by whether the key is present, not by its value.
        if (viewBuilder != null) bundle.putSerializable(ARG_VIEW_BUILDER, viewBuilder);
        // A null title is stored as well, and onCreateView then hides the title view.
        bundle.putString(ARG_TITLE, title);
        return bundle;
    }




    /*********************************
     * Attributes
     *********************************/

    private DialogFragment mDialog;
    private EasySharerManager mSharer;
    /**
     * This is set in onCreate from the presence of the view-builder key and also decides the
     * recycler's fixed-size hint.
     */
    private boolean mUseCustomViewBuilder = false;

    private String mTitle;



    /*********************************
     * Initialization
     *********************************/

    public EasySharerDialogDelegate(@NonNull DialogFragment dialog) {
        mDialog = dialog;
    }

    /**
     * The parent fragment is checked before the activity, so a fragment that implements the
     * listener receives events even when its activity implements it too. When neither implements
     * it, the result is null and onShare drops the event.
     */
    @Nullable public EasySharerManager.OnShareListener getListener() {
        if (mDialog.getParentFragment() != null && mDialog.getParentFragment() instanceof EasySharerManager.OnShareListener) {
            return (EasySharerManager.OnShareListener) mDialog.getParentFragment();
        }
        else if (mDialog.getActivity() != null && mDialog.getActivity() instanceof EasySharerManager.OnShareListener) {
            return (EasySharerManager.OnShareListener) mDialog.getActivity();
        }
        return null;
    }



    /*********************************
     * LifeCycle
     *********************************/

    public void onCreate(Bundle savedInstanceState, EasySharerStyle style) {
        // This removes the framework title bar, since the title is shown by the layout's own text
        // view.
        mDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Get local shareIntent
        Bundle bundle = mDialog.getArguments();
        // The arguments must come from buildConfig; a dialog created without them has no bundle to
        // read here.
        mTitle = bundle.getString(ARG_TITLE, null);
        Intent shareIntent = bundle.getParcelable(ARG_INTENT);
        mSharer = new EasySharerManager(mDialog.getContext(), shareIntent, style);

        // Getting custom view builder if there is one
        mUseCustomViewBuilder = bundle.containsKey(ARG_VIEW_BUILDER);
        if (mUseCustomViewBuilder) {
            mSharer.setViewBuilder((EasySharerManager.ViewBuilder) bundle.getSerializable(ARG_VIEW_BUILDER));
        }

        // Passing itself through the adapter listener
        mSharer.setOnShareListener(this);
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState, @LayoutRes int layout) {
        Context context = mDialog.getContext();

        // If there is no share icon, exit immediately
        if (mSharer.getAdapter().getItemCount() == 0) {
            // Returning null leaves the fragment without a view, and onStart then dismisses it.
            Toast.makeText(context, R.string.easy_sharer_could_not_share,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        View rootView = inflater.inflate(layout, container, false);

        // Configure title
        TextView title = rootView.findViewById(R.id.easy_title);
        // Null and empty titles both hide the view; for example, title("") on the builder removes
        // the header.
        if (TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        }
        else {
            title.setText(mTitle);
        }

        // Configure recycler
        RecyclerView recycler = rootView.findViewById(R.id.easy_recycler);
        // Default rows are treated as fixed size, while a custom view builder may produce rows of
        // any size, so the hint is turned off in that case.
        recycler.setHasFixedSize(!mUseCustomViewBuilder);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(mSharer.getAdapter());

        return rootView;
    }

    public void onStart() {
        // Ensure we don't keep a dialog on if we couldn't find any sharers
        if (mSharer.getAdapter().getItemCount() == 0) {
            mDialog.dismiss();
        }
    }




    /*********************************
     * Delegates
     *********************************/

    @Override public void onShare(EasyShareEvent event) {
        // The listener is looked up on each event rather than cached, so it follows the dialog's
        // current parent and activity.
        EasySharerManager.OnShareListener listener = getListener();
        if (listener != null) listener.onShare(event);
        // The dialog closes after every share event, even when no listener was found.
        mDialog.dismiss();
    }




    /*********************************
     * Public part
     *********************************/

    public void show(FragmentManager fragmentManager) {
        // Close any previous dialog
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The removal and the new show below go into the same transaction, so the old and new
        // dialogs are swapped in one step.
        Fragment prev = fragmentManager.findFragmentByTag(FGTTAG_EASY_SHARER_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }

        // Launch dialog (next op could be another launch so we need to commit now)
        mDialog.show(ft, FGTTAG_EASY_SHARER_DIALOG);
        // Running the transaction at once attaches the dialog under its tag right away, so an
        // immediate second show() can find it and remove it.
        fragmentManager.executePendingTransactions();
    }

}

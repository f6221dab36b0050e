/*
 * Shows report reasons as one scrollable list inside an AlertDialog. Each category becomes a
 * header row, followed by one tappable row per reason. Tapping a reason posts a
 * ReasonSelectedEvent on the default EventBus and closes the dialog. onCreateDialog, the Adapter
 * and onSaveInstanceState all share the flattened reasons list. It is built from the arguments on
 * first creation and restored from the saved state after that.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.report.Reason;
import com.quabezo.models.api.report.ReasonCategory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReportReasonsDialogFragment extends DialogFragment {

    private List<Container> reasons;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList only accepts an
     * ArrayList; a null list is stored as null.
     */
    public static ReportReasonsDialogFragment newInstance(List<ReasonCategory> reasons) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reasons", reasons == null ? null : new ArrayList<>(reasons));

        ReportReasonsDialogFragment fragment = new ReportReasonsDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the categories are flattened in order, for example category A with
        // reasons 3 and 7 gives [header A, reason 3, reason 7]. On recreation the already
        // flattened list is restored, so the arguments are not read again.
        if (savedInstanceState == null) {
            List<ReasonCategory> categories = getArguments().getParcelableArrayList("reasons");
            reasons = new ArrayList<>();
            for (ReasonCategory category : categories) {
                reasons.add(new Container(category.getTitle()));
                for (Reason reason : category.getReasons()) {
                    reasons.add(new Container(reason.getId(), reason.getTitle()));
                }
            }
        } else {
            reasons = savedInstanceState.getParcelableArrayList("reasons");
        }

        // The layout is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_report_reasons, null);
        RecyclerView list = layout.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new Adapter());
        return new AlertDialog.Builder(getActivity()).setView(layout).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flattened list is saved as a whole, which works because Container is Parcelable;
        // onCreateDialog reads it back under the same key.
        outState.putParcelableArrayList("reasons", reasons == null ? null : new ArrayList<>(reasons));
    }

    /**
     * Every row holds both text views, and onBindViewHolder shows exactly one of them depending on
     * the row type.
     */
    private final class ViewHolder extends RecyclerView.ViewHolder {

        public TextView reasonTitleView;

        public TextView reasonView;

        private ViewHolder(View itemView) {
            super(itemView);
            reasonTitleView = itemView.findViewById(R.id.reason_title);
            reasonView = itemView.findViewById(R.id.reason);
        }

    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.cell_report, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Container container = reasons.get(position);

            // Rows with an id are selectable reasons; rows without one are category headers.
            if (container.hasId()) {
                holder.reasonTitleView.setVisibility(View.GONE);
                holder.reasonView.setVisibility(View.VISIBLE);
                holder.reasonView.setText(container.getTitle());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Reason is rebuilt from the stored id and title, because only those
                        // two values survive in the Container. The event is posted before the
                        // dialog is dismissed.
                        EventBus.getDefault().post(new ReasonSelectedEvent(new Reason(container.getId(), container.getTitle())));
                        dismiss();
                    }
                });
            } else {
                holder.reasonTitleView.setVisibility(View.VISIBLE);
                holder.reasonView.setVisibility(View.GONE);
                holder.reasonTitleView.setText(container.getTitle());
                // The listener must be cleared because a recycled view may still carry the click
                // handler from an earlier reason row.
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

    }

    /**
     * One list entry, either a category header or a reason. An int cannot be null, so the idSet
     * flag records whether the id means anything.
     */
    private static final class Container implements Parcelable {

        private int id;

        private boolean idSet;

        private String title;

        private Container(int id, String title) {
            this.id = id;
            this.title = title;
            this.idSet = true;
        }

        /**
         * Header entries keep the default id of 0, and hasId returns false for them.
         */
        private Container(String title) {
            this.title = title;
            this.idSet = false;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: flag byte, id, then
         * title.
         */
        private Container(Parcel source) {
            idSet = source.readByte() != 0;
            id = source.readInt();
            title = source.readString();
        }

        public boolean hasId() {
            return idSet;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (idSet ? 1 : 0));
            dest.writeInt(id);
            dest.writeString(title);
        }

        public static final Creator<Container> CREATOR = new Creator<Container>() {
            @Override
            public Container createFromParcel(Parcel source) {
                return new Container(source);
            }

            @Override
            public Container[] newArray(int size) {
                return new Container[size];
            }
        };

    }

    /**
     * Event object posted on the default EventBus when the user picks a reason, carrying the
     * chosen Reason.
     */
    public static class ReasonSelectedEvent {

        private Reason reason;

        public ReasonSelectedEvent(Reason reason) {
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }

    }

}

/*
 * Lists every app activity able to handle a given share Intent and feeds them to a RecyclerView.
 * On a tap it notifies an optional listener, then starts the chosen activity with a copy of the
 * intent aimed at it. The candidate list is queried once in the constructor. The adapter is built
 * on the first getAdapter call and cached, so setViewBuilder must come before that call to take
 * effect. A ViewBuilder separates row creation and binding from the adapter; DefaultViewBuilder
 * picks its layout from EasySharerStyle.
 */
package com.gardenor.core.share.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.R;
import com.gardenor.core.share.models.EasyShareEvent;
import com.gardenor.core.share.models.ShareCandidate;
import com.gardenor.core.share.models.ShareCandidateInfo;
import com.gardenor.core.share.views.EasySharerStyle;

import java.io.Serializable;
import java.util.List;

public class EasySharerManager {

    private Context mContext;

    private Intent mIntent;
    /**
     * Resolved once at construction and never refreshed, so apps installed or removed afterwards
     * are not reflected.
     */
    private List<ResolveInfo> mDataModel;

    private Adapter<? extends RecyclerView.ViewHolder> mAdapter;

    private ViewBuilder mViewBuilder = null;
    private OnShareListener mShareListener = null;
    private EasySharerStyle mStyle;

    /**
     * pos indexes mDataModel directly. The listener hears of the share before the activity starts,
     * and its event info may be null when ShareCandidateInfo.from finds no component.
     */
    private OnItemClickedListener mOnClickListItem = new OnItemClickedListener() {
        @Override
        public void onItemClick(int pos) {

            ResolveInfo info = mDataModel.get(pos);

            if (mShareListener != null) {
                mShareListener.onShare(
                        new EasyShareEvent(
                                mIntent,
                                ShareCandidateInfo.from(mContext, info)
                        )
                );
            }

            mContext.startActivity(buildSendIntent(info, mIntent));
        }
    };

    /**
     * Copying the intent keeps mIntent untouched for later taps. Setting both component and
     * package makes the copy explicit, so only the chosen activity receives it.
     */
    private Intent buildSendIntent(ResolveInfo info, Intent sharingIntent) {

        ActivityInfo activity = info.activityInfo;
        String packageName = activity.packageName; // object.activityInfo.packageName
        String className = activity.name; // object.activityInfo.name

        Intent intent = new Intent(sharingIntent);
        intent.setComponent(
                new ComponentName(packageName, className)
        );
        intent.setPackage(packageName);

        return intent;
    }

    public EasySharerManager(@NonNull Context context,
                             @NonNull Intent sharedIntent,
                             @Nullable EasySharerStyle style) {
        mContext = context;
        mIntent = sharedIntent;
        // Flags 0 means no extra match filtering. When no app handles the intent, the list is
        // empty and the adapter shows no rows.
        mDataModel = mContext.getPackageManager().queryIntentActivities(
                mIntent, 0
        );
        mStyle = style;
    }

    public RecyclerView.Adapter getAdapter() {

        // Built only once. A view builder set after the first call does not change the cached
        // adapter, and null falls back to DefaultViewBuilder with this manager's style.
        mAdapter = mAdapter == null ?
                new Adapter(
                        mContext,
                        mViewBuilder == null ? new DefaultViewBuilder(mStyle) : mViewBuilder,
                        mDataModel,
                        mOnClickListItem
                ) : mAdapter;

        return mAdapter;
    }

    public void setOnShareListener(OnShareListener listener) {
        mShareListener = listener;
    }

    public void setViewBuilder(ViewBuilder viewBuilder) {
        mViewBuilder = viewBuilder;
    }

    /**
     * Serializable so it can be stored in saved state or arguments. A subclass must provide both
     * methods for one holder type VH.
     */
    public static abstract class ViewBuilder<VH extends RecyclerView.ViewHolder> implements Serializable {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position, ShareCandidate model);
    }

    public static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        private Context mContext;
        private List<ResolveInfo> mDataModel;

        private OnItemClickedListener mOnItemClickedListener;
        private ViewBuilder<VH> mViewBuilder;

        public Adapter(Context context,
                       ViewBuilder<VH> builder,
                       List<ResolveInfo> dataModel,

                       OnItemClickedListener listener
        ) {
            mContext = context;
            mDataModel = dataModel;
            mViewBuilder = builder;
            mOnItemClickedListener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of failing.
            return mDataModel == null ? 0 : mDataModel.size();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {

            // The icon and labels are loaded from the PackageManager on every bind rather than
            // being cached.
            PackageManager pm = mContext.getPackageManager();
            ResolveInfo ri = mDataModel.get(position);

            ShareCandidate candidate = new ShareCandidate(
                    ri.loadIcon(pm),
                    ShareCandidateInfo.from(mContext, ri)
            );

            // To Allow any builder on the same adapter-layout
            mViewBuilder.onBindViewHolder(holder, position, candidate);

            // Adds the on click view
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // position is the value captured when this row was bound, so it indexes the same
                // list the manager's click handler reads.
                @Override
                public void onClick(View v) {
                    mOnItemClickedListener.onItemClick(position);
                }
            });
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // To Allow custom builder
            return mViewBuilder.onCreateViewHolder(parent, viewType);
        }
    }

    // ---  Default implementation  --- //

    public static class DefaultViewBuilder extends ViewBuilder<DefaultVH> {

        private EasySharerStyle mStyle;

        public DefaultViewBuilder(EasySharerStyle style) {
            mStyle = style;
        }

        @Override
        public DefaultVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any style other than BOTTOM_SHEET, null included, uses the plain list-item layout.
            int layout = mStyle == EasySharerStyle.BOTTOM_SHEET ?
                    R.layout.easy_sharer_list_bottom_item : R.layout.easy_sharer_list_item;

            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layout, parent, false);

            return new DefaultVH(v);
        }

        @Override
        public void onBindViewHolder(DefaultVH holder, int position, ShareCandidate model) {
            holder.image.setImageDrawable(model.getIcon());
            holder.text.setText(model.getInfos().getLabel());
        }
    }

    /**
     * Both item layouts must contain views with ids easy_img and easy_txt, or the fields stay
     * null.
     */
    private static class DefaultVH extends RecyclerView.ViewHolder {

        ImageView image;
        TextView text;

        public DefaultVH(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.easy_img);
            text = itemView.findViewById(R.id.easy_txt);
        }
    }

    // --- Listeners --- //

    public interface OnShareListener {
        void onShare(EasyShareEvent event);
    }

    /**
     * Serializable, so an implementation holding non-serializable outer state, such as the
     * manager's anonymous listener, still compiles.
     */
    public interface OnItemClickedListener extends Serializable {
        void onItemClick(int pos);
    }
}

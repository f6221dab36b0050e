/*
 * Builds a settings screen that lists the video qualities from resource arrays and lets the user
 * pick one for premium downloads. Each row shows a quality's description and name, with an
 * estimated file size for a three-minute video, and has a checkmark shown only on the current
 * choice. A tap stores the choice in PremiumManager, sends an analytics event, refreshes every
 * checkmark and marks the host activity's result as OK.
 */
package com.quabezo.ui.fragment.premium;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Ordering;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.quabezo.R;
import com.quabezo.models.api.games.VideoLink;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import java.util.Map;

public class PremiumVideoQualityFragment extends Fragment {
    /**
     * Holds each quality name's checkmark; updateSelection walks this map to show exactly the
     * current one.
     */
    private ArrayMap<String, ImageView> qualityViews;
    private PremiumManager premiumManager;
    private void onQualityClicked(Table.Cell<String, String, String> cell, View v) {
        // The row key is the quality name that gets stored.
        String newQuality = cell.getRowKey();
        setCurrentQuality(newQuality);
        updateSelection();
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Changes the checkmarks state in the UI to reflect user quality selection.
     */
    private void updateSelection() {
        String current = getCurrentQuality();
        for (Map.Entry<String, ImageView> entry : qualityViews.entrySet()) {
            entry.getValue().setVisibility(TextUtils.equals(entry.getKey(), current) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        premiumManager = PremiumManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_premium_video_quality, container, false);

        // Rows are sorted by VideoLink.QUALITY_COMPARATOR and descriptions by natural order, so
        // rows appear in the comparator's order and not in array order. The three arrays are read
        // by the same index and must be in step.
        Table<String, String, String> qualities = TreeBasedTable.create(VideoLink.QUALITY_COMPARATOR, Ordering.natural());
        String[] qualityNames = getResources().getStringArray(R.array.video_qualities);
        String[] qualityDescriptions = getResources().getStringArray(R.array.video_qualities_descriptions);
        int[] qualityBitrates = getResources().getIntArray(R.array.video_qualities_bitrate);
        for (int i = 0; i < qualityNames.length; i++) {
            // assuming a 3min video
            long videoSizeOctets = qualityBitrates[i] / 8L * 1000L * 180L;
            qualities.put(qualityNames[i], qualityDescriptions[i], PremiumDownloadManager.formatSize(videoSizeOctets));
        }

        qualityViews = new ArrayMap<>(qualityNames.length);
        ViewGroup qualityList = (ViewGroup) v.findViewById(R.id.settings_main_content);
        for (Table.Cell<String, String, String> cell : qualities.cellSet()) {
            View qualityView = inflater.inflate(R.layout.settings_video_quality, qualityList, false);
            TextView text = (TextView) qualityView.findViewById(R.id.text);
            text.setText(getString(R.string.premium_video_quality_text, cell.getColumnKey(), cell.getRowKey()));
            TextView subtext = (TextView) qualityView.findViewById(R.id.subtext);
            subtext.setText(getString(R.string.premium_video_quality_subtext, cell.getValue()));
            // Keyed by quality name, so if two cells share a name only the last checkmark is kept.
            qualityViews.put(cell.getRowKey(), (ImageView) qualityView.findViewById(R.id.check));
            qualityView.setOnClickListener((View theView) -> onQualityClicked(cell, theView));
            qualityList.addView(qualityView);
        }

        // Hides the separator under the last row, which needs at least one quality in the list.
        qualityList.getChildAt(qualityList.getChildCount() - 1).findViewById(R.id.separator).setVisibility(View.GONE);
        updateSelection();
        return v;
    }

    protected String getCurrentQuality() {
        return premiumManager.getVideoQuality();
    }

    protected void setCurrentQuality(String quality) {
        premiumManager.setVideoQuality(quality);
        // Each stored choice is also sent as a CRM event, with the quality as both the label and
        // custom dimension 53.
        TagManager.ga().event(Category.CRM, "Premium").label(quality).customDimens(53, quality).tag();
    }
}

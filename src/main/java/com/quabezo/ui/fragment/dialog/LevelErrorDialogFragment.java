/*
 * Shows the level-limitation card as a dialog in a transparent theme. The back chip closes it, and
 * the more-info text opens a web page through an ACTION_VIEW intent.
 */
package com.quabezo.ui.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;

public class LevelErrorDialogFragment extends DialogFragment {

    private AppCompatCheckBox chipBack;
    private TextView moreInfoView;

    public static LevelErrorDialogFragment newInstance() {
        LevelErrorDialogFragment fragment = new LevelErrorDialogFragment();
        // The style must be set before the dialog is created, so it is applied here rather than in
        // onCreateView.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Transparent);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_level_limitation, container, false);

        chipBack = (AppCompatCheckBox) view.findViewById(R.id.chip_back);
        chipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        moreInfoView = (TextView) view.findViewById(R.id.tv_more_info);
        moreInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+ getString(R.string.user_levels_sub_domain) + getString(R.string.user_levels_domain) + getString(R.string.user_levels_en_savoir_plus_end_point)));
                startActivity(i);
            }
        });

        return view;
    }
}

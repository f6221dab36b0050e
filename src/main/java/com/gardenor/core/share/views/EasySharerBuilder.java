/*
 * Collects the options for a share chooser through chained setters and turns them into a share
 * dialog. with() stores the fragment manager, the share intent and a default title read from
 * resources. The setters overwrite style, title and view builder. build() packs these into an
 * argument bundle through EasySharerDialogDelegate.buildConfig and picks the dialog class from the
 * style, and show() builds and displays the dialog on the stored fragment manager.
 */
package com.gardenor.core.share.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.gardenor.core.R;
import com.gardenor.core.share.managers.EasySharerManager;

public class EasySharerBuilder {

    /*********************************
     * Initialization
     *********************************/

    private Intent shareIntent;
    private FragmentManager fgtMan;

    private EasySharerManager.ViewBuilder viewBuilder;
    /**
     * build() switches on this value, so a style passed to style() must be non-null by the time
     * build() runs.
     */
    private EasySharerStyle style = EasySharerStyle.DIALOG;
    private String title;

    private EasySharerBuilder(@NonNull Context context, @NonNull FragmentManager fgtMan, @NonNull
            Intent shareIntent) {
        this.fgtMan = fgtMan;
        this.shareIntent = shareIntent;
        if (context != null) {
            // This resource string is only a default; title() replaces it, and a null or empty
            // title makes the delegate hide the title view.
            title = context.getString(R.string.easy_sharer_dialog_title);
        }
    }



    /*********************************
     * Public part
     *********************************/

    public static EasySharerBuilder with(@NonNull Context context, @NonNull FragmentManager fgtMan, @NonNull
            Intent shareIntent) {
        return new EasySharerBuilder(context, fgtMan, shareIntent);
    }

    /**
     * Each call makes a new dialog from a fresh argument bundle, so setter calls made after a
     * build() only affect later builds.
     */
    public IEasySharerDialog build() {
        Bundle argBundle = EasySharerDialogDelegate.buildConfig(viewBuilder, shareIntent, title);

        IEasySharerDialog dialog;
        switch (style) {
            case BOTTOM_SHEET:
                dialog = EasySharerBottomDialog.getInstance(argBundle);
                break;
            case DIALOG:
            // Every style other than BOTTOM_SHEET falls back to EasySharerDialog.
            default:
                dialog = EasySharerDialog.getInstance(argBundle);
                break;
        }

        return dialog;
    }

    public void show() {
        build().show(fgtMan);
    }

    public EasySharerBuilder style(EasySharerStyle style) {
        this.style = style;
        return this;
    }

    public EasySharerBuilder title(String title) {
        this.title = title;
        return this;
    }

    public EasySharerBuilder viewBuilder(EasySharerManager.ViewBuilder viewBuilder) {
        this.viewBuilder = viewBuilder;
        return this;
    }


}

package com.gardenor.core.share.views;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * A share sheet, shown as a dialog or as a bottom sheet.
 */
public interface IEasySharerDialog {

    void show(@NonNull FragmentManager fragmentManager);
}

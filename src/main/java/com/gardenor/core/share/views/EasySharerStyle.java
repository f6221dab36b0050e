package com.gardenor.core.share.views;

/**
 * How the share sheet is shown.
 */
public enum EasySharerStyle {
    DIALOG,
    BOTTOM_SHEET
}

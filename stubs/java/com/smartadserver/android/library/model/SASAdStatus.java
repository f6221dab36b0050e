// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.model;

public enum SASAdStatus {
    NOT_AVAILABLE, LOADING, READY, SHOWING, EXPIRED
}

// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class ResponseInfo {
    @Nullable public String getResponseId() { return null; }
    @Nullable public String getMediationAdapterClassName() { return null; }
}

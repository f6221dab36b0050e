// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.headerbidding;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingAdResponse {
    private final SASAdPlacement placement;

    public SASBiddingAdResponse(SASAdPlacement placement) { this.placement = placement; }

    public SASAdPlacement getAdPlacement() { return placement; }
}

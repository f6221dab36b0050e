// Stand-in for the Outbrain SDK (obfuscated name, not served): the listener of a recommendations
// fetch. The stand-in has no recommendation to give, so only the failure is reported.
package com.outbrain.OBSDK.b;

public interface g_2 {
    void onOutbrainRecommendationsFailure(Exception error);
}

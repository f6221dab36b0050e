// Stand-in for the Dailymotion player SDK's TCF consent handler (not served; named as the code
// imports it): keeps the last IAB consent string, which the player would send with its ad requests.
package dailymotion;

import android.content.Context;

import androidx.annotation.NonNull;

public class AdPresenter {

    private static volatile String consentString;

    public void updateConsent(@NonNull Context context, @NonNull String tcString) {
        consentString = tcString;
    }

}

package security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

/** Brings the device's security (TLS) provider up to date through Google Play services. */
public final class SecurityProviderHelper {

    private SecurityProviderHelper() {
    }

    /**
     * @throws IllegalStateException when Play services can't update the provider; the current
     *                               providers stay in use.
     */
    public static void installProvider(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            throw new IllegalStateException("Security provider not updated", e);
        }
    }
}

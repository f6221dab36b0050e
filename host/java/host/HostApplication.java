package host;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.quabezo.JVApplication;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The host's part of the start, not the app's: on a phone the system creates the manifest's
 * content providers (androidx.startup's initializers among them) before the application's
 * onCreate. Robolectric leaves that to the test, so this does it, then hands on to the app's own
 * {@link JVApplication}.
 */
public class HostApplication extends JVApplication {

    @Override
    public void onCreate() {
        installProviders();
        super.onCreate();
    }

    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            final ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            if (providers == null) {
                return;
            }
            // As the system does: the highest initOrder first.
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> -info.initOrder));
            for (ProviderInfo info : providers) {
                final Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(info.name);
                Robolectric.setupContentProvider(type, info.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot install the manifest's providers", e);
        }
    }
}

package host;

import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;

import com.quabezo.JVApplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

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
        findAndroidPlatform();
        // As the system does: the app's process is named after its package, as its application
        // info says (WorkManager schedules work only in the default process).
        getApplicationInfo().processName = getPackageName();
        ShadowApplication.setProcessName(getPackageName());
        installProviders();
        // As on a TV: the UI mode service reports the television mode that the configuration has.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            Shadows.shadowOf((UiModeManager) getSystemService(UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        super.onCreate();
    }

    /**
     * As on a phone, Retrofit finds the Android platform (it looks at the VM's name), whose calls
     * answer on the main thread; on the JVM it would answer on OkHttp's threads.
     */
    private void findAndroidPlatform() {
        final String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

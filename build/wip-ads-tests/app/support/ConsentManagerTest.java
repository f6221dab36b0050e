package app.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import io.didomi.sdk.Didomi;

// Waits in build/wip-ads-tests until app/support (ConsentManager) is in build/sources.txt;
// then it goes to src/test/java/app/support/.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentManagerTest {

    @Test
    public void aRefusalMadeInThePreferencesIsKeptAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConsentManager.INSTANCE.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        ConsentManager.INSTANCE.showPreferences(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0000000000", ConsentManager.INSTANCE.getPurposeConsents(app));
        assertEquals(Boolean.FALSE, Didomi.getInstance().getUserConsentStatusForVendor("google"));
    }
}

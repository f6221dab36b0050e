package base;

import android.view.MenuItem;

import app.base.PremiumInterstitialActivity;

/**
 * Base of the app's content screens: an interstitial-capable activity whose toolbar is the support
 * action bar, so hosted fragments can set its title. Up closes the screen.
 */
public abstract class BaseActivity extends PremiumInterstitialActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

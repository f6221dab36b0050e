package base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quabezo.R;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;

/**
 * Sets the layout named by getLayoutId as content and its R.id.toolbar, when present, as the
 * action bar with an up arrow.
 */
public abstract class BaseLayoutActivity extends BaseActivity {
    protected Toolbar toolbar;

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        CustomTabsHelperFragment.attachTo(this);
    }
}

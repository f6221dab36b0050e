/*
 * Shows a premium upsell header to users who are not premium and hides it for premium users. Its
 * try button opens the premium modal. When the modal returns RESULT_OK under its request code,
 * bindItem runs again, so the block hides once the user is premium.
 */
package app.block;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import events.ActivityResultEvent;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.util.premium.PremiumManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PremiumIncitationBlock extends BaseBlock<JVContentBean> {

    @Override
    protected void bindItem() {
        // Visibility is worked out again from the current premium status on every bind.
        applyVisibility(PremiumManager.getInstance(activity).isPremium() ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int type) {
        View view = inflater.inflate(R.layout.header_premium_incitation, container, false);
        // The later button is hidden, which leaves only the try action.
        view.findViewById(R.id.later_button).setVisibility(View.GONE);
        view.findViewById(R.id.try_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumModalActivity.start(activity);
            }
        });

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onActivityResult(ActivityResultEvent event) {
        if (event.getRequestCode() == PremiumModalActivity.REQUEST_CODE && event.getResultCode() == Activity.RESULT_OK) {
            bindItem();
        }
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }
}

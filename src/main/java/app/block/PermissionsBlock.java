/*
 * Lists the permissions that belong to a profile's user level, with one permission_line row per
 * permission showing its category and value. The block is shown only when a level is present, its
 * id is nonzero and the config returns a permission list. A profile without a level leaves the
 * block as it was.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.level.Permission;
import com.quabezo.models.api.user.Profile;

import events.ReviewEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class PermissionsBlock extends BaseBlock<Profile> {
    protected LinearLayout permissionsContainer;

    @Override
    protected void bindItem() {
        if (item.getUserLevel() != null) {
            applyVisibility(View.VISIBLE);
            int level = item.getUserLevel().getId();
            List<Permission> permissions = Config.getLevelPermissions(level);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Clearing the container first stops repeated binds from stacking duplicate rows.
            permissionsContainer.removeAllViews();

            // Level 0 hides the block even if the config has permissions for it.
            if (permissions != null && level != 0) {
                for (Permission permission : permissions) {
                    // Each row is inflated against the container without attaching it. Its value
                    // goes through string concatenation, so setText receives text whatever the
                    // value's type.
                    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.permission_line, permissionsContainer, false);
                    ((TextView) view.findViewById(R.id.permission_label)).setText(permission.getCategory());
                    ((TextView) view.findViewById(R.id.permission_value)).setText(permission.getValue() + "");
                    permissionsContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                applyVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int type) {
        // Sets rootView and keeps the container reference that bindItem fills.
        rootView = inflater.inflate(R.layout.block_permissions, container, false);
        permissionsContainer = (LinearLayout) rootView.findViewById(R.id.permissions_container);
        return rootView;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public final void refreshContent(ReviewEvent event) {
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }
}

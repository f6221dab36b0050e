/*
 * Draws a profile's badges as staggered rows inside a container. Each badge image comes from its
 * config URL or, for the id -1, from a local drawable. bindItem sizes the rows from the screen
 * width, the badge size and the gap, then fills horizontal lines in turn. Full rows alternate with
 * rows that are one badge shorter and indented. An empty or missing list leaves the block's
 * visibility unchanged.
 */
package app.block;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.support.ImageLoader;
import app.util.PreferencesManager;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.Profile;
import com.gardenor.util.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileBadgesBlock extends BaseBlock<Profile> {
    private ViewGroup badgesContainer;

    @Override
    protected void bindItem() {
        List<Integer> badges = item.getBadges();

        // The flag appends -1, a badge drawn from a local drawable. A present list from the
        // profile is copied before appending.
        if(PreferencesManager.getInstance(activity).getBoolean("KONAMI", false)) {
            badges = badges == null ? new ArrayList<Integer>() : new ArrayList<Integer>(badges);
            badges.add(-1);
        }

        if (badges != null && badges.size() != 0) {
            badgesContainer.removeAllViews();
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            badgesContainer.addView(line);

            int midWidth = badgesContainer.getResources().getDimensionPixelSize(R.dimen.profile_badges_mid_width);
            int topMargin = badgesContainer.getResources().getDimensionPixelSize(R.dimen.profile_badges_top_margin);
            int size = badgesContainer.getResources().getDimensionPixelSize(R.dimen.profile_badges_size);
            int margin = badgesContainer.getResources().getDimensionPixelSize(R.dimen.spacing_2);
            int padding = badgesContainer.getResources().getDimensionPixelSize(R.dimen.spacing_10);
            int maxWidth = ScreenUtil.getScreenWidth(activity) - (2 * padding);
            // Counts how many badges with gaps fit in the padded screen width; the last badge
            // needs no gap. For example, 1020 px of width, 120 px badges and 6 px gaps give (1020
            // + 6) / (120 + 6) = 8.
            int maxBadges = (maxWidth + margin) / (size + margin);

            // When every badge fits in one row, the row is aligned to the start.
            if (badges.size() < maxBadges) {
                ViewGroup.LayoutParams params = badgesContainer.getLayoutParams();

                if (params instanceof FrameLayout.LayoutParams)
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.START;
                else if (params instanceof LinearLayout.LayoutParams)
                    ((LinearLayout.LayoutParams) params).gravity = Gravity.START;

                badgesContainer.setLayoutParams(params);
            }

            for (int i = 0; i < badges.size(); i++) {
                int id = badges.get(i);

                ImageView badgeImage = (ImageView) View.inflate(activity, R.layout.profile_badge, null);
                // Every badge except the last gets the gap as right padding.
                badgeImage.setPadding(0, 0, i < badges.size() - 1 ? margin : 0, 0);

                if (id == -1) {
                    ImageLoader.with(activity).resource(R.drawable.badge_konami).resize(size, 0).into(badgeImage);
                } else {
                    // A badge whose image fails to load shows the placeholder badge instead.
                    ImageLoader.with(activity).loadString(Config.getBadgeUrl(id)).resize(size, 0).error(R.drawable.placeholder_badge).into(badgeImage);
                }

                // Les lignes alternent entre maxBadges - 1 et maxBadges badges
                int maxBadgesPerRow = (badgesContainer.getChildCount() % 2) == 0 ? (maxBadges-1) : maxBadges;

                line.addView(badgeImage);

                // The container already holds the current line. The first line is child 1 and
                // takes maxBadges, the second takes maxBadges - 1, and so on; with 8 per row, 20
                // badges fill rows of 8, 7 and 5. When a row is full a new line starts. It is
                // indented by midWidth only after a full-length row, so the shorter rows sit
                // offset between the longer ones.
                if ((line.getChildCount() % maxBadgesPerRow) == 0) {
                    line = new LinearLayout(activity);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Décalage des badges
                    params.setMargins((maxBadgesPerRow==maxBadges)?midWidth:0, topMargin, 0, 0);
                    line.setLayoutParams(params);
                    badgesContainer.addView(line);
                }
            }
            applyVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int type) {
        rootView = inflater.inflate(R.layout.block_profile_badges, container, false);
        badgesContainer = rootView.findViewById(R.id.content);
        return rootView;
    }
}

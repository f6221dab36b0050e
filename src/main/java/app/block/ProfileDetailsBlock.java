/*
 * Supplies DetailsBlock with a profile's rows, label and value colors and a "/" separator. The
 * profile info becomes label and text pairs for gender, membership, last visit, forum posts and
 * comments.
 */
package app.block;

import android.text.TextUtils;

import app.support.FrenchDateUtils;

import com.quabezo.R;
import com.quabezo.models.api.user.Profile;
import com.quabezo.models.api.user.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileDetailsBlock extends DetailsBlock<Profile> {

    @Override
    protected int getLayoutRes() {
        return R.layout.block_profile_details;
    }

    @Override
    protected int getLabelColor() {
        return R.color.colorOnBackgroundLight;
    }

    @Override
    protected int getValueColor() {
        return R.color.colorOnBackground;
    }

    @Override
    protected String getSeparator() {
        return "/";
    }

    @Override
    protected List<DetailsRow> getRows() {
        List<DetailsRow> rows = new ArrayList<>();

        ProfileInfo infos = item.getInfo();
        // A profile without info yields no rows at all.
        if (infos == null) {
            return rows;
        }

        // Gender
        if (infos.getGender() != null) {
            rows.add(new DetailsRow(R.string.profile_infos_genre, infos.getGender()));
        }
        // Member since
        if (!TextUtils.isEmpty(infos.getCreationSince())) {
            String creationDate =
                    FrenchDateUtils.formatOrEmpty(infos.getCreationDate(), FrenchDateUtils.LONG_DATE_FORMAT)
                            + " (" + infos.getCreationSince() + "j.)";
            rows.add(new DetailsRow(R.string.profile_infos_member_since, creationDate));
        }
        // Last Connection
        if (infos.getLastVisitDate() != null) {
            // The last visit uses date and time, unlike the long date of the membership row.
            String lastVisitDate =
                    FrenchDateUtils.formatOrEmpty(infos.getLastVisitDate(), FrenchDateUtils.DATE_TIME_FORMAT);
            rows.add(new DetailsRow(R.string.profile_infos_last_visite, lastVisitDate));
        }
        // Last Forum post
        String postCount = infos.getForumCount() == 0
                ? activity.getString(R.string.profile_infos_zero_post)
                : activity.getResources().getQuantityString(R.plurals.profile_infos_nb_post, infos.getForumCount(), infos.getForumCount());
        rows.add(new DetailsRow(R.string.profile_infos_last_post, postCount));
        // Last comment
        String commentCount = infos.getCommentCount() == 0
                ? activity.getString(R.string.profile_infos_zero_comment)
                : activity.getResources().getQuantityString(R.plurals.profile_infos_nb_comments, infos.getCommentCount(), infos.getCommentCount());
        rows.add(new DetailsRow(R.string.profile_infos_last_comment, commentCount));
        return rows;
    }
}

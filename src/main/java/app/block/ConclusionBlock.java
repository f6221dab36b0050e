/*
 * Fills a conclusion layout with an item's conclusion text and details about its author. bindItem
 * runs showConclusionText and then showAuthor, and both write into views of the rootView inflated
 * by createContentView. The block becomes visible once there is text or an author. Each missing
 * piece either hides its own view or changes padding so the layout still ends neatly.
 */
package app.block;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.support.FrenchDateUtils;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IConclusion;

import deeplink.Navigator;

import org.threeten.bp.OffsetDateTime;

public class ConclusionBlock extends BaseBlock<IConclusion> {
    private void showConclusionText(String text) {
        View conclusion = rootView.findViewById(R.id.conslusion);

        // TextUtils.isEmpty treats both null and an empty string as missing, so either one takes
        // the else branch.
        if (!TextUtils.isEmpty(text)) {
            ((TextView) conclusion).setText(Html.fromHtml(text));
            applyVisibility(View.VISIBLE);
        } else {
            // This branch does not call applyVisibility, so the block still becomes visible later
            // if showAuthor finds a user. It recolours the first part, gives the conclusion view a
            // spacing_30 bottom padding and hides the title.
            rootView.findViewById(R.id.first_part).setBackgroundColor(ContextCompat.getColor(activity, R.color.webview_background));
            conclusion.setPadding(
                    conclusion.getPaddingLeft(),
                    conclusion.getPaddingTop(),
                    conclusion.getPaddingRight(),
                    activity.getResources().getDimensionPixelSize(R.dimen.spacing_30)
            );
            rootView.findViewById(R.id.conclusion_title).setVisibility(View.GONE);
        }
    }

    private void showAuthor(final User user) {
        // Without an author, only the conclusion's bottom padding changes, to spacing_16. The
        // author views and the block's visibility are left as they are.
        if (user == null) {
            TextView conclusionView = (TextView) rootView.findViewById(R.id.conslusion);
            conclusionView.setPadding(
                    conclusionView.getPaddingLeft(),
                    conclusionView.getPaddingTop(),
                    conclusionView.getPaddingRight(),
                    activity.getResources().getDimensionPixelSize(R.dimen.spacing_16)
            );
        } else {
            TextView author = (TextView) rootView.findViewById(R.id.author);
            // User.getAlias gets the no_author_name string to use as the fallback name.
            String name = User.getAlias(user, activity.getString(R.string.no_author_name));
            author.setText(String.format(activity.getString(R.string.block_conclusion_author), name));

            if (!TextUtils.isEmpty(user.getGroup())) {
                TextView group = (TextView) rootView.findViewById(R.id.author_group);
                group.setText(user.getGroup());
            } else {
                rootView.findViewById(R.id.author_group).setVisibility(View.GONE);
            }
            // The update date takes priority over the publish date. The date line is hidden only
            // when both are null.
            OffsetDateTime date = item.getUpdateDate();
            if (date == null)
                date = item.getPublishDate();
            if (date != null) {
                TextView publishDate = (TextView) rootView.findViewById(R.id.release_date);
                publishDate.setText(String.format(activity.getString(R.string.block_conclusion_date),
                        FrenchDateUtils.formatOrEmpty(date, FrenchDateUtils.LONG_DATE_FORMAT)));
            } else {
                rootView.findViewById(R.id.release_date).setVisibility(View.GONE);
            }
            loadAuthorAvatar(user);

            View contentView = getView().findViewById(R.id.author_content);
            contentView.setVisibility(View.VISIBLE);
            // In mode 2 the author area is shown but does not respond to taps. In any other mode,
            // a tap opens the profile and posts a writer_profile click tag named after
            // trackingName in lower case.
            if (mode != 2) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openProfile(activity, user);
                        new TagEvent(trackingName.toLowerCase(), "clic", "writer_profile").post();
                    }
                });
            }
            applyVisibility(View.VISIBLE);
        }
    }

    private void loadAuthorAvatar(User user) {
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.block_conclusion_avatar_size);
        // The same writer_profile tag is built here and passed to the avatar loader along with the
        // avatar size in pixels.
        TagEvent event = new TagEvent(trackingName.toLowerCase(), "clic", "writer_profile");
        ImageView circleImageView = rootView.findViewById(R.id.author_avatar);
        User.loadAvatarUrl(activity, user, circleImageView, avatarSize, 0, true, event);
    }

    @Override
    protected void bindItem() {
        showConclusionText(item.getConclusion());
        showAuthor(item.getUser());
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int type) {
        return inflater.inflate(R.layout.block_conclusion, container, false);
    }

    @Override
    public boolean isLargeMode(int type) {
        // Types 2 and above count as large mode.
        return type >= 2;
    }
}

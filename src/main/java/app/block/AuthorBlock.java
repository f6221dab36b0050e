/*
 * Binds the author line of a content item into a single TextView, with the author name in the text
 * and a round avatar as its left drawable. Editor items hide the block entirely. Otherwise the
 * name is built and bound first, and then the avatar is loaded asynchronously into the same view.
 * In mode 3 the whole block also opens the author's profile and posts a tracking event.
 */
package app.block;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.image2.CropCircleTransformation;
import app.support.ImageLoader;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.util.view.TextViewUtil;

import java.util.Locale;

public class AuthorBlock<T extends JVContentBean & IUser> extends BaseBlock<T> {

    private void loadAuthorAvatar(final User user, final TextView view) {
        // Only a successful load changes the view; on failure or while loading nothing is drawn,
        // so the text stays without an avatar.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(activity.getResources(), bitmap), null, null, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // it alive until the bitmap arrives.
        view.setTag(target);
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.block_author_image_size);
        ImageLoader.with(activity)
                .loadString(user != null ? user.getAvatarUrl() : null)
                .resize(avatarSize, avatarSize)
                .transform(new CropCircleTransformation())
                .setConfig(Bitmap.Config.ARGB_8888)
                .intoTarget(target);
    }

    private void bindAuthorName(User user, final TextView view) {
        String name;
        String text;
        // Redaction users get a fixed label instead of their alias; the same label is used both as
        // the highlighted name and inside the full text.
        if (user != null && user.isRedaction()) {
            name = activity.getString(R.string.block_author_redaction);
            text = activity.getString(R.string.block_author_name, name);
        } else {
            // The group is appended on a new line, lowercased with French rules; for example alias
            // "A" with group "Admin" gives "A,\nadmin" as the name argument, while only "A" is
            // passed as the part to color.
            name = User.getAlias(user, activity.getString(R.string.no_author_name));
            text = user != null && !TextUtils.isEmpty(user.getGroup()) ?
                    activity.getString(R.string.block_author_name, name + ",\n" + user.getGroup().toLowerCase(Locale.FRENCH)) :
                    activity.getString(R.string.block_author_name, name);
        }
        // TextViewUtil.setTextColor receives the full text, the name and the primary color, and
        // its result replaces the view text.
        view.setText(TextViewUtil.setTextColor(view, text, name, ContextCompat.getColor(activity, R.color.colorPrimary)));
    }

    @Override
    protected void bindItem() {
        if (item.isEditor()) {
            applyVisibility(View.GONE);
        } else {
            final User user = item.getUser();
            View v = rootView.findViewById(R.id.author);
            TextView view = (TextView) v;
            bindAuthorName(user, view);
            loadAuthorAvatar(user, view);
            // The click listener is only set in mode 3; in other modes the root view gets no
            // listener from this method.
            if (mode == 3) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deeplink.Navigator.openProfile(activity, user);
                        new TagEvent(trackingName.toLowerCase(), "clic", "writer_profile").post();
                    }
                });
            }
            applyVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, int delta) {
        return inflater.inflate(R.layout.block_author, parent, false);
    }

    /**
     * Modes 2 and above count as large; for example mode 3 is large and mode 1 is not.
     */
    @Override
    public boolean isLargeMode(int mode) {
        return mode >= 2;
    }
}

/*
 * Displays a sponsored-article mention in one of two forms, shown only for items flagged as editor
 * content. editorKind 0 gives the header form, with a circle-cropped author avatar and header
 * text. Any other value gives the footer text with the avatar hidden.
 */
package app.block;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.image2.CropCircleTransformation;
import app.support.ImageLoader;

import com.quabezo.R;
import com.quabezo.models.interfaces.IEditor;
import com.quabezo.models.interfaces.IUser;

public class SponsoredMentionBlock<T extends IUser & IEditor & Parcelable> extends BaseBlock<T> {

    private ImageView avatarView;
    /**
     * 0 selects the header form; every other value selects the footer form.
     */
    private int editorKind;

    public SponsoredMentionBlock(int editorKind) {
        this.editorKind = editorKind;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem() {
        if (this.item.isEditor()) {
            if (editorKind == 0) {
                // ARGB_8888 keeps an alpha channel for the area outside the cropped circle.
                ImageLoader.with(activity)
                        .loadString(this.item.getUser().getAvatarUrl())
                        .setConfig(Bitmap.Config.ARGB_8888)
                        .transform(new CropCircleTransformation())
                        .into(avatarView);
            }

            // Non-editor items never call this, so the block stays hidden for them.
            applyVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, int pos) {
        View contentView = inflater.inflate(R.layout.block_sponso_mention, parent, false);
        avatarView = (ImageView) contentView.findViewById(R.id.editor_avatar);
        // Decided once here at creation, to match the text chosen below.
        avatarView.setVisibility(editorKind == 0 ? View.VISIBLE : View.GONE);

        TextView textView = contentView.findViewById(R.id.editor_text);
        textView.setText(editorKind == 0 ? R.string.sponsored_article_mention_header : R.string.sponsored_article_mention_footer);

        return contentView;
    }

    @Override
    public boolean isLargeMode(int column) {
        // Two or more columns count as large mode.
        return column >= 2;
    }
}

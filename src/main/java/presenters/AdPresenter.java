/*
 * Binds a Game to a TV card: its title, its release date and a fixed-size cover loaded with Glide,
 * or the placeholder when the game has no cover url. The card's width and height come from
 * dimension resources read through the fragment.
 */
package presenters;

import android.text.TextUtils;
import android.widget.ImageView;

import android.app.Fragment;

import com.bumptech.glide.Glide;
import com.quabezo.R;
import com.quabezo.models.api.games.Game;

import ui.presenters.BaseCardPresenter;

/**
 * TV card of a game: its cover, title and release date. A game without a cover shows the
 * placeholder.
 */
public class AdPresenter extends BaseCardPresenter<Game> {

    public AdPresenter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getPlaceholderResId() {
        return R.drawable.tv_details_card_placeholder;
    }

    @Override
    protected int getCardWidth() {
        // Pixel width of the card, also used as the image width in bindItem.
        return fragment.getResources().getDimensionPixelSize(R.dimen.tv_game_card_width);
    }

    @Override
    protected void bindItem(CardViewHolder holder, Game item) {
        holder.cardView.setTitleText(item.getTitle());
        holder.cardView.setContentText(item.getReleaseDate());
        holder.cardView.setMainImageDimensions(getCardWidth(),
                fragment.getResources().getDimensionPixelSize(R.dimen.tv_game_card_height));
        // Null and empty urls both take this branch.
        if (TextUtils.isEmpty(item.getCoverUrl())) {
            // FIT_CENTER shows the whole placeholder, while a real cover is center-cropped to fill
            // the fixed card size.
            holder.cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.cardView.setMainImage(placeholderDrawable);
        } else {
            holder.cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide shows the placeholder while loading and again on error, so a broken url looks
            // the same as no cover.
            Glide.with(fragment)
                    .load(item.getCoverUrl())
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .into(holder.cardView.getMainImageView());
        }
    }
}

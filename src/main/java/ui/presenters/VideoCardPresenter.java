/*
 * Binds Video items to image cards for a fragment, on top of BaseCardPresenter, which supplies the
 * fragment, the placeholder drawable and the holder. bindItem shows the formatted publish date,
 * sizes the card, and either loads the image URL with Glide or falls back to the placeholder.
 * onCreateViewHolder shows or hides the machine container once per card, according to showOverlay.
 */
package ui.presenters;

import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import app.support.FrenchDateUtils;

import com.bumptech.glide.Glide;
import com.quabezo.R;
import com.quabezo.models.api.videos.Video;

public class VideoCardPresenter extends BaseCardPresenter<Video> {

    /**
     * Read only in onCreateViewHolder, so it holds for every card this presenter creates; the
     * one-argument constructor sets it to true.
     */
    private boolean showOverlay;

    public VideoCardPresenter(Fragment fragment) {
        this(fragment, true);
    }

    public VideoCardPresenter(Fragment fragment, boolean showOverlay) {
        super(fragment);
        this.showOverlay = showOverlay;
    }

    @Override
    protected int getPlaceholderResId() {
        return R.drawable.tv_video_card_placeholder;
    }

    @Override
    protected int getCardWidth() {
        // Uses the same dimension resource that bindItem uses for the card width.
        return fragment.getResources().getDimensionPixelSize(R.dimen.tv_video_card_width);
    }

    @Override
    protected void bindItem(CardViewHolder holder, Video item) {
        holder.cardView.setContentText(FrenchDateUtils.formatLongDate(item.getPublishDate()));

        // Set card size from resources
        int width = fragment.getResources().getDimensionPixelSize(R.dimen.tv_video_card_width);
        int height = fragment.getResources().getDimensionPixelSize(R.dimen.tv_video_card_height);
        holder.cardView.setMainImageDimensions(width, height);
        // A null or empty URL shows the whole placeholder, fitted to the card, with no Glide
        // request. Otherwise the image is cropped to fill the card, and the placeholder shows
        // while it loads and on error.
        if (TextUtils.isEmpty(item.getImageUrl())) {

            holder.cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.cardView.setMainImage(placeholderDrawable);
        } else {
            holder.cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide
                    .with(fragment)
                    .load(item.getImageUrl())
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .into(holder.cardView.getMainImageView());
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The base presenter must return a CardViewHolder here for this cast to hold.
        CardViewHolder cardViewHolder = (CardViewHolder) super.onCreateViewHolder(parent);

        // Shows the machine container only when the overlay is enabled.
        cardViewHolder.view.findViewById(R.id.machine_container).setVisibility(showOverlay ? View.VISIBLE : View.GONE);
        return cardViewHolder;
    }
}

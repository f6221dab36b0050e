/*
 * Shows a fixed "see more" card whose item is an integer view type. onCreateViewHolder builds a
 * focusable ImageCardView themed with MoreItemTextStyle and hides its machine container.
 * onBindViewHolder sizes the image from the video card dimensions for type 13 and from the game
 * card dimensions otherwise, then sets the add icon and the see-more title. onUnbindViewHolder
 * clears the image, and the next bind sets the icon again.
 */
package ui.presenters;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.quabezo.R;

public class MoreItemPresenter extends Presenter {
    public MoreItemPresenter() {}

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(new ContextThemeWrapper(parent.getContext(), R.style.MoreItemTextStyle));
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The card layout must contain machine_container, or findViewById returns null and this
        // line throws.
        cardView.findViewById(R.id.machine_container).setVisibility(View.GONE);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The item must be a non-null Integer; any value other than 13, such as 0, takes the game
        // card size.
        int viewtype = (int) item;
        ImageCardView cardView = (ImageCardView) holder.view;
        int width;
        int height;
        Resources resources = cardView.getResources();
        // view type 13 uses the video card size
        if (viewtype == 13) {
            width = resources.getDimensionPixelSize(R.dimen.tv_video_card_width);
            height = resources.getDimensionPixelSize(R.dimen.tv_video_card_height);
        } else {
            width = resources.getDimensionPixelSize(R.dimen.tv_game_card_width);
            height = resources.getDimensionPixelSize(R.dimen.tv_game_card_height);
        }
        // CENTER keeps the icon at its own size inside the card image instead of stretching it.
        cardView.getMainImageView().setScaleType(ImageView.ScaleType.CENTER);
        cardView.getMainImageView().setImageResource(R.drawable.ic_add_circle_white_48dp);
        cardView.setTitleText(cardView.getResources().getString(R.string.tv_see_more));
        cardView.setMainImageDimensions(width, height);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ImageCardView cardView = (ImageCardView) holder.view;
        cardView.setMainImage(null);
    }
}

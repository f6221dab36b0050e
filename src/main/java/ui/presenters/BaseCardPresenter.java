package ui.presenters;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

/**
 * Presenter of the TV image cards that show one item of type T: subclasses give the placeholder,
 * the card width and the binding of an item.
 */
public abstract class BaseCardPresenter<T> extends Presenter {

    protected final Fragment fragment;
    /** Loaded with the first card, from getPlaceholderResId(). */
    protected Drawable placeholderDrawable;

    public BaseCardPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    protected abstract int getPlaceholderResId();

    protected abstract int getCardWidth();

    protected abstract void bindItem(CardViewHolder holder, T item);

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        if (placeholderDrawable == null) {
            placeholderDrawable = ContextCompat.getDrawable(parent.getContext(), getPlaceholderResId());
        }
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMinimumWidth(getCardWidth());
        return new CardViewHolder(cardView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        bindItem((CardViewHolder) viewHolder, (T) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        CardViewHolder holder = (CardViewHolder) viewHolder;
        // A recycled card must not show the previous item's images.
        holder.cardView.setBadgeImage(null);
        holder.cardView.setMainImage(null);
    }

    public static class CardViewHolder extends Presenter.ViewHolder {
        public final ImageCardView cardView;

        public CardViewHolder(ImageCardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
}

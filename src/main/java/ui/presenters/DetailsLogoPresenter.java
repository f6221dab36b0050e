/*
 * Renders the logo of a Leanback full-width details row as an ImageView. onCreateViewHolder
 * inflates the logo layout at a fixed thumbnail size. onBindViewHolder takes a DetailsImageRow,
 * picks the scale type by the row's visibility flag and sets its drawable. Once the base class
 * reports the view bound to an image, it tells the parent row presenter. The private holder
 * exposes the base holder's parent presenter and parent holder for that call.
 */
package ui.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

import app.image.DetailsImageRow;

import com.quabezo.R;

/*
 * Presenter used to render the logo in the details page.
 */
public class DetailsLogoPresenter extends DetailsOverviewLogoPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // The item must be a DetailsImageRow and the holder one made by onCreateViewHolder, or
        // these casts throw ClassCastException.
        DetailsImageRow row = (DetailsImageRow) item;
        logoViewHolder viewHolder = (logoViewHolder) vh;

        ImageView view = (ImageView) vh.view;
        if (row.isVisible()) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // When the row is not visible, the image is centered without upscaling and
            // row.getImage() becomes the background behind it.
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setBackground(row.getImage());
        }
        view.setImageDrawable(row.getImageDrawable());
        if (isBoundToImage(viewHolder, row)) {
            viewHolder.getParentPresenter().notifyOnBindLogo(viewHolder.getParentViewHolder());
        }
    }

    // onCreateViewHolder should be defined to inflate a view for this Presenter
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        ImageView imageView = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.lb_fullwidth_details_overview_logo, parent, false);

        Resources res = parent.getResources();
        // These size params replace the inflated ones, taking the width and height from the
        // thumbnail dimension resources.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                res.getDimensionPixelSize(R.dimen.tv_detail_thumb_width),
                res.getDimensionPixelSize(R.dimen.tv_detail_thumb_height));
        imageView.setLayoutParams(lp);
        return new logoViewHolder(imageView);
    }

    private static class logoViewHolder extends ViewHolder {

        public logoViewHolder(View view) {
            super(view);
        }

        @Override
        public FullWidthDetailsOverviewRowPresenter getParentPresenter() {
            return mParentPresenter;
        }

        @Override
        public FullWidthDetailsOverviewRowPresenter.ViewHolder getParentViewHolder() {
            return mParentViewHolder;
        }
    }
}

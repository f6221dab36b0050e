/*
 * Binds game rows and native-ad rows for game lists on top of NativeAdPresenter. bindContent
 * routes to bindGame, which fills the title, genres, release date and machines and shows the
 * action button only when showsMachines returns true. bindDetails routes to bindGameImage, which
 * loads the cover into a Picasso Target. Ad rows are filled by bindAdWrapper and get their layout
 * from getAdLayoutRes. Subclasses usually override bindGame, call super first, and then
 * reconfigure the shared button.
 */
package cells;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.cells.AdViewHolder;
import app.support.ImageLoader;

import card.presenter.CellPresenter;
import card.presenter.NativeAdPresenter;

import com.quabezo.R;
import com.quabezo.models.ads.AdWrapper;
import com.quabezo.models.api.games.Game;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.util.view.TextViewUtil;

public abstract class BaseGameAdapter<T extends Game, VH extends AdViewHolder> extends NativeAdPresenter<T, VH>
{
    public BaseGameAdapter(LayoutInflater inflater)
    {
        super(inflater);
    }

    protected void loadAdImage(FragmentActivity activity, VH viewHolder, AdWrapper data, int position, int internalPosition)
    {
        // The load is skipped when the holder has no image view, the wrapper is null or it has no
        // image URI, so the view keeps whatever it showed before. Otherwise the image is requested
        // as a square of small_image_size pixels with onlyScaleDown.
        if (viewHolder.image != null && data != null && data.getImageUri() != null)
        {
            int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.small_image_size);
            ImageLoader
                .with(activity)
                .load(data.getImageUri())
                .resize(imageSize, imageSize)
                .onlyScaleDown()
                .into(viewHolder.image);
        }
    }

    @Override
    public void bindContent(FragmentActivity activity, VH viewHolder, T item, int viewType, int position)
    {
        bindGame(activity, viewHolder, item, position, position);
    }

    @Override
    public void bindDetails(FragmentActivity activity, VH viewHolder, T item, int viewType, int position)
    {
        bindGameImage(activity, viewHolder, item, position, position);
    }

    public void bindGame(FragmentActivity activity, VH viewHolder, T item, int position, int internalPosition)
    {
        viewHolder.title.setText(item.getTitle());
        CellPresenter.bindGenres(activity, viewHolder.genre, item.getGenres(), R.color.colorOnBackground, false);
        setReleaseDate(viewHolder.releaseDate, item.getReleaseDate());
        CellPresenter.setMachinesText(viewHolder.machines, item.getMachines());
        // This visibility stands only when a subclass leaves the button alone after calling super;
        // FavoriteGamesAdapter and ReleaseGameAdapter both set it again.
        viewHolder.button.setVisibility(showsMachines() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindAdWrapper(FragmentActivity activity, VH viewHolder, AdWrapper adWrapper, int viewType, int position)
    {
        // The sponsor mention replaces the type label only when it is non-empty. Otherwise the
        // label keeps its current text, which on a recycled holder can come from an earlier bind.
        if (!TextUtils.isEmpty(adWrapper.getSponsorMention()))
        {
            viewHolder.type.setText(adWrapper.getSponsorMention());
        }
        CharSequence cta = adWrapper.getCallToAction();
        // An ad with no call-to-action falls back to the localized install label, so the button is
        // not left blank.
        if (TextUtils.isEmpty(cta))
        {
            cta = activity.getString(R.string.install);
        }
        viewHolder.callToAction.setText(cta);
        viewHolder.title.setText(adWrapper.getTitle());
        viewHolder.sponsorText.setText(adWrapper.getDescription());
        loadAdImage(activity, viewHolder, adWrapper, position, position);
    }

    protected void setReleaseDate(TextView releaseDate, String dateStr)
    {
        // Builds prefix plus date, asks TextViewUtil to color the prefix with colorOnBackground,
        // and sets the returned text. A null date yields the prefix alone rather than the prefix
        // followed by "null".
        String releaseDatePrefix = releaseDate.getResources().getString(R.string.release_date_prefix);
        CharSequence s = TextViewUtil.setColoredText(
            releaseDate,
            releaseDatePrefix + (dateStr != null ? dateStr : ""),
            releaseDatePrefix, ContextCompat.getColor(releaseDate.getContext(), R.color.colorOnBackground));
        releaseDate.setText(s);
    }

    public void bindGameImage(FragmentActivity activity, VH viewHolder, T item, int position, int internalPosition)
    {
        // resize image
        int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.game_image_size);

        // Loaded bitmaps are shown CENTER_INSIDE. The placeholder and error drawables handed over
        // by Picasso are stretched FIT_XY to fill the square.
        Target target = new Target()
        {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.image.setImageBitmap(bitmap);
            }

            @SuppressWarnings("deprecation")
            @Override

            public void onBitmapFailed(Exception e, Drawable drawable)
            {
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.image.setImageDrawable(drawable);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPrepareLoad(Drawable drawable)
            {
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.image.setImageDrawable(drawable);
            }
        };
        // Picasso holds targets only through weak references, so storing the anonymous target as
        // the view's tag keeps it alive until the load calls back.
        viewHolder.image.setTag(target);
        ImageLoader.with(activity)
                .loadString(item.getCoverUrl())
                .resize(imageSize, imageSize)
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                .intoTarget(target);
    }

    @Override
    protected int getAdLayoutRes(int adViewType)
    {
        // Only the native view type id selects cell_game_native_admob; every other ad view type
        // gets the banner layout.
        return adViewType == R.id.dfp_native_view_type ? R.layout.cell_game_native_admob : R.layout.cell_game_native_banner;
    }

    protected boolean showsMachines()
    {
        // Returning false makes bindGame hide the action button; subclasses with machine-dependent
        // actions return true.
        return false;
    }
}

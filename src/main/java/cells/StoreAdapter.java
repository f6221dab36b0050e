/*
 * Binds the rows of a game's store list. A row flagged isStoreTitle is a header: it shows the game
 * block through the nested StoreGameAdapter and a title whose label prefix is orange. Other rows
 * show the store name in the item's color. A click opens the store link, posts a clic_store tag
 * event, and reports an order click when the tag manager flags the game. bindExtras then loads the
 * store logo for every row with a positive id.
 */
package cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.cells.OfflineAdViewHolder;
import app.cells.StoreViewHolder;
import app.support.DataVideoUtilsKt;
import app.support.ImageLoader;

import card.presenter.CellPresenter;

import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.store.Stores;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.store.StoreItem;
import com.quabezo.ui.fragment.more.store.GameStoresFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.util.view.TextViewUtil;

import deeplink.Navigator;

public class StoreAdapter extends MachineFilteredAdapter<StoreItem, Stores>
{
    private WarnerTagManager tagManager;
    /**
     * Binds game cells for header rows with favorites turned off.
     */
    private StoreGameAdapter gameAdapter;
    private String source;

    public StoreAdapter(LayoutInflater inflater, String source)
    {
        super(inflater);
        gameAdapter = new StoreGameAdapter(inflater);
        this.source = source;
        tagManager = WarnerTagManager.getInstance(inflater.getContext());
    }

    private void bindStoreGame(FragmentActivity activity, OfflineAdViewHolder holder, Game game)
    {
        View gameLayout = holder.itemView.findViewById(R.id.game);

        // A header without a game hides the game block. The row's own background is cleared in
        // both cases.
        if (game == null)
        {
            gameLayout.setVisibility(View.GONE);
        }
        else
        {
            gameLayout.setVisibility(View.VISIBLE);
            gameLayout.setBackgroundColor(Color.TRANSPARENT);
            gameAdapter.bindGame(activity, holder, game, -1, -1);
        }

        holder.itemView.setBackground(null);
    }

    private void onStoreClick(StoreItem storeItem, Activity activity, String tagSore, String tagValue, Game game, View view)
    {
        // A row without a link ignores the click: there is no navigation and no tag event. With a
        // link, game is dereferenced for its title, so it must be non-null.
        if (storeItem.getLink() != null)
        {
            Navigator.handleUri(activity, Uri.parse(storeItem.getLink()), true, tagSore);
            new TagEvent(tagValue, "clic_store", game.getTitle()).post();
            if (tagManager.isWarnerGame(game))
            {
                tagManager.trackOrderClick(game, storeItem.getId(), storeItem.getMachine());
            }
        }
    }

    private void bindGameHeader(FragmentActivity activity, OfflineAdViewHolder viewHolder, Game game)
    {
        gameAdapter.bindGame(activity, viewHolder, game, -1, -1);
    }

    @Override
    protected void bindContent(EasyRecyclerFragment<Stores> fragment, StoreViewHolder viewHolder, StoreItem storeItem, int position,
                               int internalPosition, boolean isEmpty)
    {
        if (storeItem.isStoreTitle())
        {
            bindStoreGame(fragment.getActivity(), viewHolder, storeItem.getGame());
        }

        // The fragment must be a GameStoresFragment. Trace of the tag arguments: "game_lists" goes
        // in as tagSource and source as tagSore. onStoreClick then receives them as tagSore and
        // tagValue, so handleUri gets the constructor's source and the TagEvent gets "game_lists".
        bindStoreItem(fragment.getActivity(), viewHolder, storeItem, ((GameStoresFragment) fragment).getGame(), "game_lists", source);
    }

    public void bindStoreItem(Activity activity, StoreViewHolder viewHolder, StoreItem storeItem, Game game, String tagSource, String tagSore)
    {

        if (storeItem.isStoreTitle())
        {
            // For label Deals and title Best price, the text is "Deals : Best price" with "Deals
            // :" in store_orange. An empty title leaves the prefix and a trailing space.
            String prefix = storeItem.getLabel() + " :";
            String title = TextUtils.isEmpty(storeItem.getTitle()) ? "" : storeItem.getTitle();
            TextViewUtil.setColoredText(viewHolder.storeTitle, prefix + " " + title, prefix,
                ContextCompat.getColor(activity, R.color.store_orange));
        }
        else
        {
            viewHolder.storeTitle.setText(storeItem.getTitle());
            viewHolder.storeTitle.setTextColor(storeItem.getColor(activity));
            viewHolder.itemView.setOnClickListener(v -> onStoreClick(storeItem, activity, tagSore, tagSource, game, v));
        }
    }

    @Override
    protected void bindExtras(EasyRecyclerFragment<Stores> fragment, StoreViewHolder holder, StoreItem storeItem, int position, int internalPosition,
                              boolean isEmpty)
    {
        // Header rows with a game are also bound through bindGameHeader. Every row, header or not,
        // then goes through loadStoreImage.
        if (storeItem.isStoreTitle())
        {
            Game game = storeItem.getGame();
            if (game != null)
            {
                bindGameHeader(fragment.getActivity(), holder, game);
            }
        }

        loadStoreImage(fragment.getContext(), holder, storeItem);
    }

    public void loadStoreImage(final Context context, final StoreViewHolder holder, StoreItem storeItem)
    {
        // Ids of zero or below skip the load, so the image view keeps whatever it last showed.
        if (storeItem.getId() > 0)
        {
            String url = Config.getStoreImageUrl(storeItem.getId());

            final int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.store_image_height);

            Target target = new Target()
            {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    // A loaded logo is drawn from the start edge, and the view's width wraps the
                    // bitmap so wide logos keep their proportions.
                    holder.storeImage.setScaleType(ImageView.ScaleType.FIT_START);
                    DataVideoUtilsKt.setViewWidth(holder.storeImage,ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.storeImage.setImageBitmap(bitmap);
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onBitmapFailed(Exception e, Drawable drawable)
                {
                    // Failure and the pending state both show a square placeholder. The width is
                    // set to imageHeight, so the slot is imageHeight by imageHeight.
                    holder.storeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    DataVideoUtilsKt.setViewWidth(holder.storeImage,imageHeight);
                    holder.storeImage.setImageResource(ImageLoader.getPlaceholderRes(context, imageHeight, imageHeight));
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onPrepareLoad(Drawable drawable)
                {
                    holder.storeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    DataVideoUtilsKt.setViewWidth(holder.storeImage,imageHeight);
                    holder.storeImage.setImageResource(ImageLoader.getPlaceholderRes(context, imageHeight, imageHeight));
                }
            };
            // Tagging the view keeps this target strongly referenced until Picasso calls back.
            holder.storeImage.setTag(target);
            // A target width of 0 with height store_image_height asks Picasso to scale by height
            // and keep the aspect ratio.
            ImageLoader
                .with(context)
                .loadString(url)
                .resize(0, imageHeight)
                .onlyScaleDown()
                .intoTarget(target);
        }
    }

    @Override
    public int getLayoutRes(int viewType)
    {
        if (viewType == R.id.header_store_type)
        {
            return R.layout.cell_store_header;
        }
        else
        {
            return R.layout.cell_store;
        }
    }

    /**
     * Passes false for favoritesEnabled. Its bindGame replaces the parent binding without calling
     * super, so the star button is neither styled nor given a listener here.
     */
    private static class StoreGameAdapter extends FavoriteGamesAdapter<OfflineAdViewHolder>
    {
        StoreGameAdapter(LayoutInflater inflater)
        {
            super(inflater, false);
        }

        @Override
        public void bindGame(FragmentActivity activity, OfflineAdViewHolder viewHolder, Game game, int position, int internalPosition)
        {
            viewHolder.title.setText(game.getTitle());

            viewHolder.genre.setTextColor(ContextCompat.getColor(activity, R.color.grey_99));
            CellPresenter.bindGenres(activity, viewHolder.genre, game.getGenres(), R.color.grey_33, true);

            viewHolder.releaseDate.setTextColor(ContextCompat.getColor(activity, R.color.grey_99));
            String releaseDatePrefix = activity.getString(R.string.release_date_prefix);
            // Prefix and date are joined with a space. The prefix is colored grey_33 and then made
            // bold, and the bold pass works on the Spannable returned by the color pass.
            String fullText = releaseDatePrefix + " " + game.getReleaseDate();
            Spannable s = TextViewUtil.setColoredText(viewHolder.releaseDate,
                    fullText,
                    releaseDatePrefix, ContextCompat.getColor(activity, R.color.grey_33));
            viewHolder.releaseDate.setText(TextViewUtil.setBoldText(viewHolder.releaseDate, s, fullText, releaseDatePrefix));
            viewHolder.machines.setVisibility(View.GONE);
        }

        @Override
        protected boolean showsMachines()
        {
            return false;
        }
    }
}

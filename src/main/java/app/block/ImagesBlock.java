/*
 * Shows a game's gallery as a horizontal RecyclerView carousel. bindItem installs a fresh
 * ImageAdapter when the images paging reports items and hides the block otherwise. The adapter
 * reads URLs from the item's image data by position and, on a tap, posts an ImageClickEvent on
 * EventBus plus a tag event.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.tagging.TagEvent;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.ViewUtil;

import app.support.ImageLoader;
import org.greenrobot.eventbus.EventBus;
import com.squareup.picasso.Callback;

public class ImagesBlock extends BaseBlock<Game> {

	private RecyclerView recyclerView;

	@Override
	protected void bindItem() {
		if (item.getImages() != null && item.getImages().getPaging() != null && item.getImages().getPaging().getItemCount() != 0) {
			recyclerView.setAdapter(new ImageAdapter());
			applyVisibility(View.VISIBLE);
		} else {
			if (recyclerView != null) {
				recyclerView.setAdapter(null);
			}
			applyVisibility(View.GONE);
		}
	}

	@Override
	@NonNull
	protected View createContentView(LayoutInflater inflater, ViewGroup container, int contentType) {
		this.rootView = inflater.inflate(R.layout.block_images, container, false);
		recyclerView = rootView.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		return this.rootView;
	}

	private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

		private int imageHeight;
		private int cellWidth;
		private LayoutInflater inflater;

		public ImageAdapter() {
			this.inflater = LayoutInflater.from(activity);
			imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.block_images_height);
			// Cells start at 84% of the screen width; for example, 1080 px gives (int) 907.2 = 907
			// px.
			cellWidth = (int) (ScreenUtil.getScreenWidth(activity) * 0.84f);
		}

		@Override
		public void onBindViewHolder(final ImageViewHolder holder, final int position) {
			String imageUrl = item.getImages().getData().get(position).getImageUrl();
			// The height is fixed to the block height with 0 width. On success the fixed cell
			// width is replaced by WRAP_CONTENT, so the cell follows the loaded image.
			ImageLoader.with(activity).loadString(imageUrl).resize(0, imageHeight).setListener(new Callback() {
				@Override
				public void onSuccess() {
					ViewUtil.setWidth(holder.image, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onError(Exception ex) {

				}
			}).into(holder.image);
			// Only the last cell shows the trailing footer space.
			holder.footer.setVisibility(position != (getItemCount() - 1) ? View.GONE : View.VISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the holder's adapter position at click time, not the position it was
					// bound with.
					EventBus.getDefault().post(new ImageClickEvent(item.getId(), holder.getAdapterPosition()));
					new TagEvent("game", "clic_image", item.getTitle()).post();
				}
			});

			// Posted on every bind, so each cell brought on screen counts as a carousel swipe.
			new TagEvent(getTrackingName().toLowerCase(), "swipe_carousel", item.getTitle()).post();

		}

		@Override
		public int getItemCount() {
			// The count comes from the paging total, and onBindViewHolder relies on it matching
			// the size of the data list.
			return item == null || item.getImages() == null || item.getImages().getPaging() == null ? 0 : item.getImages().getPaging().getItemCount();
		}

		@Override
		public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view = inflater.inflate(R.layout.cell_image_fiche, parent, false);
			ImageViewHolder holder = new ImageViewHolder(view);
			ViewUtil.setWidth(holder.image, cellWidth);
			return holder;
		}
	}

	private static class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public Space footer;

		public ImageViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
			footer = itemView.findViewById(R.id.footer_space);
		}
	}

	/**
	 * EventBus payload with the game ID and the tapped image position.
	 */
	public static class ImageClickEvent {
		private int id;
		private int position;

		public ImageClickEvent(int id, int position) {
			this.id = id;
			this.position = position;
		}

		public int getId() {
			return id;
		}

		public int getPosition(){
			return position;
		}
	}
}

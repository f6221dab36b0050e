/*
 * Offline ad holder for store cells that looks up four more views by id in its constructor. It
 * inherits the ad binding and offline status handling unchanged, and any id absent from the layout
 * leaves its field null.
 */
package app.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabezo.R;

public class StoreViewHolder extends OfflineAdViewHolder {

    public TextView storeTitle;

    public ImageView storeImage;

    public TextView noteSuffix;

    public TextView reviewTitle;

    public StoreViewHolder(View itemView) {
        super(itemView);

        this.storeTitle = itemView.findViewById(R.id.store_title);
        this.storeImage = itemView.findViewById(R.id.store_image);
        this.noteSuffix = itemView.findViewById(R.id.note_suffix);
        this.reviewTitle = itemView.findViewById(R.id.review_title);
    }
}

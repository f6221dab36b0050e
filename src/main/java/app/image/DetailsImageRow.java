/*
 * Adds an image drawable and a visibility flag to a Leanback details overview row, kept as plain
 * fields with no other logic; visible starts false and image null until set.
 */
package app.image;

import android.graphics.drawable.Drawable;

import androidx.leanback.widget.DetailsOverviewRow;

public class DetailsImageRow extends DetailsOverviewRow {

    private Drawable image;
    private boolean visible;

    public DetailsImageRow(Object item) {
        super(item);
    }

    public Drawable getImage() {
        return image;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}

/*
 * Picasso Target base that ignores onPrepareLoad; subclasses supply the rest.
 */
package app.data2;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Target;

public abstract class EmptyPrepareTarget implements Target {
    @Override
    public void onPrepareLoad(Drawable drawable) {}
}

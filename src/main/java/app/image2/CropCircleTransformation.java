/*
 * A Picasso transformation that takes the largest centered square of a bitmap and paints it as an
 * anti-aliased circle on a new transparent ARGB_8888 bitmap, then recycles the source.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crop Circle Transformation
 */

public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        int size = Math.min(source.getWidth(), source.getHeight());

        // These are the offsets of the centered square: a 300x200 source gives size 200, x 50 and
        // y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(squaredBitmap);
        final Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Picasso expects the input to be recycled when a different bitmap is returned.
        source.recycle();

        return squaredBitmap;
    }

    @Override
    public String key() {
        // The transformation has no parameters, so one constant string is enough to identify it in
        // Picasso's cache keys.
        return "CropCircleTransformation()";
    }
}

package blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur (close to a gaussian blur), horizontally then
 * vertically in each pass.
 */
public final class FastBlur {

    private static final int PASSES = 3;

    private FastBlur() {
    }

    /**
     * @param radius            blur radius in pixels; below 1 nothing is blurred
     * @param canReuseInBitmap  true to blur sentBitmap itself when it is mutable, false to blur a
     *                          copy
     * @return the blurred bitmap
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel with its neighbours within radius along rows or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, r = 0, g = 0, b = 0;
            // Window over [i - radius, i + radius], edge pixels repeated.
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + clamp(k, length) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            int size = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / size) << 24 | (int) (r / size) << 16
                        | (int) (g / size) << 8 | (int) (b / size);
                int outPixel = in[start + clamp(i - radius, length) * step];
                int inPixel = in[start + clamp(i + radius + 1, length) * step];
                a += (inPixel >>> 24) - (outPixel >>> 24);
                r += ((inPixel >> 16) & 0xff) - ((outPixel >> 16) & 0xff);
                g += ((inPixel >> 8) & 0xff) - ((outPixel >> 8) & 0xff);
                b += (inPixel & 0xff) - (outPixel & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}

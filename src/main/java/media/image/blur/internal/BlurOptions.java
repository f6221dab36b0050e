package media.image.blur.internal;

/**
 * Settings of a blur: the size of the result, in pixels, and the blur radius. A width or height of
 * 0 keeps the source's.
 */
public class BlurOptions {
    public int width;
    public int height;
    public int radius = 25;
}

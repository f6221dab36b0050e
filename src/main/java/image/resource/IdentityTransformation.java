/*
 * Glide transformation that hands back the same resource it receives, shared as one stateless
 * instance for every type parameter; it adds nothing to the disk cache key.
 */
package image.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

/**
 * A transformation that immediately returns the given value unmodified.
 */
public final class IdentityTransformation<T> implements Transformation<T> {
  private static final Transformation<?> instance = new IdentityTransformation<>();

  private IdentityTransformation() { }

  @NonNull
  public static <T> IdentityTransformation<T> getInstance() {
    // The unchecked cast works because the instance keeps no state tied to T, so one object serves
    // every type.
    return (IdentityTransformation<T>) instance;
  }

  @NonNull
  @Override
  public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int resourceWidth, int resourceHeight) {
    return resource;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Nothing to add to the digest.
  }
}

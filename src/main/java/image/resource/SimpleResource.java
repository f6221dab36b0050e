package image.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Resource} that simply wraps a value and has nothing to recycle.
 */
public class SimpleResource<T> implements Resource<T> {
  protected final T value;

  /**
   * Throws if the value is null.
   */
  public SimpleResource(@NonNull T value) {
    this.value = Preconditions.checkNotNull(value);
  }

  @NonNull
  @Override
  public Class<T> getResourceClass() {
    // The runtime class, which may be a subclass of T.
    return (Class<T>) value.getClass();
  }

  @NonNull
  @Override
  public final T get() {
    return value;
  }

  @Override
  public final int getSize() {
    // Reports a fixed size of 1 whatever the value holds.
    return 1;
  }

  @Override
  public void recycle() {
    // We have nothing to recycle.
  }
}

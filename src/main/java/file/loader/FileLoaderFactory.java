/*
 * Glide ResourceDecoder that passes a File through as its own result. Every file is accepted and
 * returned wrapped in a FileFetcher; the requested width, height and options are ignored.
 */
package file.loader;

import androidx.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class FileLoaderFactory implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(@NonNull File model, int width, int height, @NonNull Options options) {
        return new FileFetcher(model);
    }

    @Override
    public boolean handles(@NonNull File data, @NonNull Options options) {
        return true;
    }
}

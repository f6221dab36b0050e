package file.loader;

import androidx.annotation.NonNull;

import java.io.File;

import decoder.Options;
import decoder.ResourceDecoder;

import resource.Resource;

/**
 * Accepts every File, and the resource wraps the file as is, ignoring width, height and options.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> buildLoadData(@NonNull File model, int width, int height, @NonNull Options options) {
        return new FileFetcher(model);
    }

    @Override
    public boolean handles(@NonNull File data, @NonNull Options options) {
        return true;
    }
}

/*
 * Holds a File as a resource by handing it to SimpleResource unchanged.
 */
package file.loader;

import image.resource.SimpleResource;

import java.io.File;

public class FileFetcher extends SimpleResource<File> {

    public FileFetcher(final File data) {
        super(data);
    }

}

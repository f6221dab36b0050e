package images;

import java.io.File;

/**
 * An image file made ready by ImageProcessWorker. upload false: show it in place now; upload true:
 * send it to the server.
 */
public class ImageRetrievedEvent {
    private final File file;
    private final boolean upload;

    public ImageRetrievedEvent(File file, boolean upload) {
        this.file = file;
        this.upload = upload;
    }

    public File getFile() {
        return file;
    }

    public boolean isUpload() {
        return upload;
    }
}

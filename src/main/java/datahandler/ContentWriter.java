package datahandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an object of a given content type to a stream.
 */
public interface ContentWriter {
    /**
     * Failures, including an unsupported type reported as UnsupportedDataTypeException, surface as
     * IOException.
     */
    void writeTo(Object obj, String contentType, OutputStream os) throws IOException;
}

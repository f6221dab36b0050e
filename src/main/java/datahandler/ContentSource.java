package datahandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies content bytes and their mime type; DelegatingContentWriter puts that type in its error
 * message.
 */
public interface ContentSource {
    /**
     *  Produce the InputStream for associated content.
     *
     * @return The input stream.
     * 
     * @throws IOException if the stream can't be opened
     */
    InputStream openStream() throws IOException;
    
    /**
     *  Return the content type for this content source.
     *
     * @return The mime type.
     */
    String getContentType();
}

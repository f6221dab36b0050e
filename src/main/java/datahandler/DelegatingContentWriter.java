/*
 * Wraps an optional ContentWriter and forwards each write to it; without a delegate, writing fails
 * with an UnsupportedDataTypeException that names the content type of the source.
 */
package datahandler;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.UnsupportedDataTypeException;

class DelegatingContentWriter implements ContentWriter {
	
	private DataFlavor[] myTypes = null;
	private ContentSource source = null;
	private ContentWriter delegate = null;
	
	public DelegatingContentWriter(final ContentWriter delegate, final ContentSource source) {
		this.source = source;
		this.delegate = delegate;
	}
	
	@Override
    public void writeTo(final Object obj, final String mimeType, final OutputStream os) throws IOException {
    	if (this.delegate == null) {
    		throw new UnsupportedDataTypeException("no DCH for content type " + source.getContentType());
    	} else {
    		// Passes on the caller's mime type, not the source's content type.
    		this.delegate.writeTo(obj, mimeType, os);
    	}
    }
}

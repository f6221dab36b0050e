/*
 * Chooses a metadata decoder by a format's sample MIME type. Callers ask supportsFormat first and
 * call createDecoder only for formats it accepted, because createDecoder throws for every other
 * type; DEFAULT accepts emsg alone.
 */
package metadata;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import renleto.EventMessageDecoder;

/**
 * Picks the {@link MetadataDecoder} for a metadata format.
 */
public interface MetadataDecoderFactory
{

    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);

    /**
     * Decodes Event Message boxes (emsg), the only metadata format decoded here.
     */
    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory()
    {

        @Override
        public boolean supportsFormat(Format format)
        {
            return MimeTypes.APPLICATION_EMSG.equals(format.sampleMimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format)
        {
            if (MimeTypes.APPLICATION_EMSG.equals(format.sampleMimeType))
            {
                return new EventMessageDecoder();
            }
            // Reached for any MIME type that supportsFormat rejects, a null one included.
            throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
        }
    };

}

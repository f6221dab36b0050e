package metadata;

import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Decodes metadata from binary data.
 */
public interface MetadataDecoder
{

    /**
     * Decodes the specified metadata {@code inputBuffer} and returns the decoded metadata.
     *
     * @param inputBuffer The buffer for which to decode metadata.
     * @return The decoded metadata object.
     * @throws DecoderException If a problem occurred decoding the metadata.
     */
    Metadata decode(MetadataInputBuffer inputBuffer) throws DecoderException;

}

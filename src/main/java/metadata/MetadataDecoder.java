package metadata;

import tv.melsadex.android.exoplayer2.metadata.Metadata;
import tv.melsadex.android.exoplayer2.metadata.MetadataDecoderException;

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
     * @throws MetadataDecoderException If a problem occurred decoding the metadata.
     */
    Metadata decode(MetadataInputBuffer inputBuffer) throws MetadataDecoderException;

}

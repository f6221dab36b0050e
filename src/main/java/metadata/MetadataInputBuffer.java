package metadata;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/**
 * Holds metadata for {@link MetadataDecoder}.
 */
public final class MetadataInputBuffer extends DecoderInputBuffer
{

    /**
     * Offset to add to subsample timestamps.
     */
    public long subsampleOffsetUs;

    /**
     * MetadataRenderer sets subsampleOffsetUs from the current format before every decode.
     */
    public MetadataInputBuffer()
    {
        // normal buffer replacement mode
        super(1);
    }

}

package metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.PlaybackException;

import java.util.Arrays;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.decoder.DecoderException;

/**
 * A renderer for metadata.
 */
public final class MetadataRenderer extends BaseRenderer implements Handler.Callback
{

    /**
     * A metadata output.
     */
    @SuppressWarnings("WeakerAccess")
    public interface MetadataOutput
    {

        /**
         * Called when there is a metadata associated with current playback time.
         *
         * @param metadata The metadata.
         */
        void onMetadata(Metadata metadata);

    }

    /**
     * Decoded metadata waits in a ring buffer of five slots until playback reaches its timestamp.
     * Reading stops while all slots are full.
     */
    private static final int MSG_INVOKE_RENDERER = 0;
    private static final int MAX_PENDING_METADATA_COUNT = 5;

    private final MetadataOutput output;
    private final Handler outputHandler;
    private final MetadataDecoderFactory decoderFactory;
    private final FormatHolder formatHolder;
    private final MetadataInputBuffer inputBuffer;
    private final Metadata[] pendingMetadata;
    private final long[] pendingTimestamps;

    private int pendingMetadataIndex;
    private int pendingMetadataCount;

    private MetadataDecoder decoder;
    private boolean inputStreamEnded;

    /**
     * @param output        An output for the renderered metadata.
     * @param outputLooper  The looper associated with the thread on which the output should be
     *                      called. If the output makes use of standard Android UI components, then this
     *                      should normally be the looper associated with the applications' main thread,
     *                      which can be obtained using {@link android.app.Activity#getMainLooper()}.
     *                      Null may be passed if the output should be called directly from the
     *                      player's internal rendering thread.
     * @param decoderFactory A factory from which to obtain {@link MetadataDecoder} instances.
     */
    public MetadataRenderer(MetadataOutput output, Looper outputLooper,
                            MetadataDecoderFactory decoderFactory)
    {
        // metadata track type
        super(4);
        this.output = Assertions.checkNotNull(output);
        // With no looper, the output runs on the rendering thread. Otherwise each item is posted
        // to the looper's thread.
        this.outputHandler =
                outputLooper == null ? null : new Handler(outputLooper, this);
        this.decoderFactory = Assertions.checkNotNull(decoderFactory);
        formatHolder = new FormatHolder();
        inputBuffer = new MetadataInputBuffer();
        pendingMetadata = new Metadata[MAX_PENDING_METADATA_COUNT];
        pendingTimestamps = new long[MAX_PENDING_METADATA_COUNT];
    }

    /**
     * @param output       An output for the rendered metadata.
     * @param outputLooper The looper associated with the thread on which the output should be called.
     *                     If the output makes use of standard Android UI components, then this should
     *                     normally be the looper associated with the applications' main thread, which
     *                     can be obtained using {@link android.app.Activity#getMainLooper()}. Null may
     *                     be passed if the output should be called directly from the player's internal
     *                     rendering thread.
     */
    public MetadataRenderer(MetadataOutput output, Looper outputLooper)
    {
        this(output, outputLooper, MetadataDecoderFactory.DEFAULT);
    }

    // BaseRenderer implementation.

    @Override
    public String getName()
    {
        return "MetadataRenderer";
    }

    @Override
    public int supportsFormat(Format format)
    {
        // 4: format handled, 0: unsupported type
        if (decoderFactory.supportsFormat(format))
        {
            return C.FORMAT_HANDLED;
        }
        else
        {
            return C.FORMAT_UNSUPPORTED_TYPE;
        }
    }

    @Override
    public boolean isEnded()
    {
        return inputStreamEnded;
    }

    @Override
    public boolean isReady()
    {
        // Metadata never holds back playback.
        return true;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining)
    {
        // Queued items belong to the old position, so they are dropped, and reading resumes even
        // if the stream had ended.
        clearPendingMetadata();
        inputStreamEnded = false;
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) throws ExoPlaybackException
    {
        // Only the first format of the stream picks the decoder.
        decoder = decoderFactory.createDecoder(formats[0]);
    }

    /**
     * Each call reads at most one buffer and dispatches at most one item.
     */
    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException
    {
        if (!inputStreamEnded && pendingMetadataCount < MAX_PENDING_METADATA_COUNT)
        {
            // Cleared first so flags and data from the previous read don't carry over.
            inputBuffer.clear();
            int result = readSource(formatHolder, inputBuffer, 0);
            // -4: a buffer was read
            if (result == C.RESULT_BUFFER_READ)
            {
                if (inputBuffer.isEndOfStream())
                {
                    inputStreamEnded = true;
                }
                else if (!inputBuffer.isDecodeOnly())
                {
                    inputBuffer.subsampleOffsetUs = formatHolder.format.subsampleOffsetUs;
                    inputBuffer.flip();
                    try
                    {
                        // The next free slot comes after the queued items, wrapping: index 3 with
                        // 4 queued gives (3 + 4) % 5 = 2.
                        int index = (pendingMetadataIndex + pendingMetadataCount) %
                                MAX_PENDING_METADATA_COUNT;
                        pendingMetadata[index] = decoder.decode(inputBuffer);
                        pendingTimestamps[index] = inputBuffer.timeUs;
                        // The count only grows after a successful decode, so a failure leaves the
                        // queue unchanged.
                        pendingMetadataCount++;
                    }
                    catch (DecoderException e)
                    {
                        throw createRendererException(e, formatHolder.format, PlaybackException.ERROR_CODE_DECODING_FAILED);
                    }
                }
            }
        }

        // Only the oldest item is checked. Later items wait behind it even if they are already
        // due.
        if (pendingMetadataCount > 0 && pendingTimestamps[pendingMetadataIndex] <= positionUs)
        {
            dispatchMetadata(pendingMetadata[pendingMetadataIndex]);
            // Frees the slot's reference once it has been handed to the output.
            pendingMetadata[pendingMetadataIndex] = null;
            pendingMetadataIndex = (pendingMetadataIndex + 1) % MAX_PENDING_METADATA_COUNT;
            pendingMetadataCount--;
        }
    }

    @Override
    protected void onDisabled()
    {
        clearPendingMetadata();
        // The next onStreamChanged creates a fresh decoder.
        decoder = null;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_INVOKE_RENDERER:
                invokeOutput((Metadata) msg.obj);
                return true;
            default:
                // Only MSG_INVOKE_RENDERER is ever sent to this handler.
                throw new IllegalStateException();
        }
    }

    private void clearPendingMetadata()
    {
        Arrays.fill(pendingMetadata, null);
        pendingMetadataIndex = 0;
        pendingMetadataCount = 0;
    }

    private void dispatchMetadata(Metadata metadata)
    {
        if (outputHandler != null)
        {
            outputHandler.obtainMessage(MSG_INVOKE_RENDERER, metadata).sendToTarget();
        }
        else
        {
            invokeOutput(metadata);
        }
    }

    private void invokeOutput(Metadata metadata)
    {
        output.onMetadata(metadata);
    }

}

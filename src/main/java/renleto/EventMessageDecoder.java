/*
 * Turns an emsg payload into one EventMessage wrapped in Metadata. ParsableByteArray reads the
 * header fields in order, and the bytes that remain become the message body.
 */
package renleto;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.nio.ByteBuffer;
import java.util.Arrays;

import metadata.MetadataDecoder;
import metadata.MetadataInputBuffer;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

/**
 * Decodes Event Message boxes (emsg).
 */
public final class EventMessageDecoder implements MetadataDecoder {


    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;


        // The backing array is read from index 0 up to the limit, so the buffer's position is not
        // used.
        byte[] data = buffer.array();
        int size = buffer.limit();
        ParsableByteArray emsgData = new ParsableByteArray(data, size);
        String schemeIdUri = emsgData.readNullTerminatedString();
        String value = emsgData.readNullTerminatedString();
        long timescale = emsgData.readUnsignedInt();
        // The four bytes after the timescale are skipped and not read.
        emsgData.skipBytes(4);
        long duration = emsgData.readUnsignedInt();
        long id = emsgData.readUnsignedInt();
        // Converts to milliseconds: a duration of 90000 at timescale 90000 gives 1000 ms. A
        // timescale of 0 throws ArithmeticException.
        long durationMs = duration * 1000L / timescale;
        byte[] messageData = Arrays.copyOfRange(data, emsgData.getPosition(), size);
        return new Metadata(new EventMessage(schemeIdUri, value, durationMs, id, messageData));
    }

}

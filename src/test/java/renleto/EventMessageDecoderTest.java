/*
 * Builds the body of an emsg box by hand and checks that EventMessageDecoder turns it into one
 * EventMessage. The decoded message should carry the scheme, value, duration in milliseconds, id
 * and payload bytes.
 */
package renleto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import metadata.MetadataInputBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventMessageDecoderTest {

    /**
     * Writes the low 32 bits of value big-endian, most significant byte first. For example, 90000
     * is 0x15F90, written as 00 01 5F 90.
     */
    private static void writeInt(ByteArrayOutputStream out, long value) {
        out.write((int) (value >> 24) & 0xFF);
        out.write((int) (value >> 16) & 0xFF);
        out.write((int) (value >> 8) & 0xFF);
        out.write((int) value & 0xFF);
    }

    @Test
    public void emsgBoxGivesItsDurationInMillisAndItsPayload() throws Exception {
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        box.write("urn:scte:scte35".getBytes(StandardCharsets.UTF_8));
        // A zero byte ends each string field, so the decoder can find where the scheme and the
        // value stop.
        box.write(0);
        box.write("1".getBytes(StandardCharsets.UTF_8));
        box.write(0);
        writeInt(box, 90000);   // timescale
        writeInt(box, 0);       // skipped
        writeInt(box, 135000);  // 1.5 s at 90 kHz
        writeInt(box, 7);       // id
        // Whatever follows the id, up to the end of the buffer, is expected back as the message
        // data.
        box.write(new byte[] {1, 2, 3});
        MetadataInputBuffer input = new MetadataInputBuffer();
        // Wrapping leaves the buffer's position at 0, so the decoder reads from the first byte of
        // the box.
        input.data = ByteBuffer.wrap(box.toByteArray());

        Metadata metadata = new EventMessageDecoder().decode(input);

        EventMessage message = (EventMessage) metadata.get(0);
        assertEquals("urn:scte:scte35", message.schemeIdUri);
        assertEquals("1", message.value);
        // 135000 ticks divided by the 90000 timescale gives 1.5, times 1000 gives 1500 ms.
        assertEquals(1500, message.durationMs);
        assertEquals(7, message.id);
        assertArrayEquals(new byte[] {1, 2, 3}, message.messageData);
    }
}

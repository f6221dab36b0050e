package audio;

import com.google.android.exoplayer2.util.ParsableBitArray;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * Utility methods for parsing DTS frames.
 */
public final class DtsUtil {

  /**
   * Maps AMODE to the number of channels.
   */
  private static final int[] channelCountTable = new int[] {
      1, 2, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 6, 7, 8, 8
  };

  /**
   * Maps SFREQ to sample rate in Hz.
   */
  private static final int[] sampleRateTable = new int[] {
      -1, 8000, 16000, 32000, -1, -1, 11025, 22050, 44100, -1, -1, 12000, 24000, 48000, -1, -1
  };

  /**
   * Maps RATE to 2x bitrate in kbit/s.
   */
  private static final int[] bitrateTable = new int[] {
      64, 112, 128, 192, 224, 256, 384, 448, 512, 640, 768, 896,
      1024, 1152, 1280, 1536, 1920, 2048, 2304, 2560, 2688, 2816,
      2823, 2944, 3072, 3840, 4096, 6144, 7680
  };

  /**
   * Returns the DTS format given {@code frame} containing the DTS frame.
   *
   * @param frame The DTS frame to parse.
   * @param trackId The track identifier to set on the format, or null.
   * @param language The language to set on the format, or null.
   * @param drmInitData {@link DrmInitData} to be included in the format.
   */
  public static Format createDtsFormat(byte[] frame, String trackId, String language,
                                       DrmInitData drmInitData) {
    ParsableBitArray frameBits = new ParsableBitArray(frame);
    // Skips the 60 header bits that come before AMODE.
    frameBits.skipBits(4 * 15);
    int amode = frameBits.readBits(6); // AMODE, Audio channel arrangement
    int channelCount = channelCountTable[amode];
    int sfreq = frameBits.readBits(4); // SFREQ, Core audio sampling frequency
    // Reserved SFREQ codes map to -1, which is passed to the format unchanged.
    int sampleRate = sampleRateTable[sfreq];
    int rate = frameBits.readBits(5); // RATE
    // The table holds twice the kbit/s value. For example, RATE 0 gives 64*1000/2 = 32000 bit/s.
    // Codes past the table give NO_VALUE.
    int bitRate = rate >= bitrateTable.length ? Format.NO_VALUE : (bitrateTable[rate] * 1000) / 2;
    frameBits.skipBits(10);
    // Any nonzero LFF adds exactly one channel.
    int lfe = frameBits.readBits(2) > 0 ? 1 : 0; // LFF
    return new Format.Builder().setId(trackId).setSampleMimeType("audio/vnd.dts").setAverageBitrate(bitRate)
        .setChannelCount(channelCount + lfe).setSampleRate(sampleRate).setDrmInitData(drmInitData).setLanguage(language).build();
  }

  public static int getFrameSizeFromBuffer(ByteBuffer buffer){

    // NBLKS is 7 bits: the low bit of byte 4 plus the top six bits of byte 5. It is read by
    // absolute index, so the position is unchanged. For example, NBLKS 15 gives (15+1)*32 = 512.
    int NBLKS = ((buffer.get(buffer.position()+4) & 0x01) << 6) |
            ((buffer.get(buffer.position()+5) & 0xfc) >> 2);
    return (NBLKS + 1) * 32;
  }

  public static int getFrameSizeFromBytes(byte[] b){

    int NBLKS = ((b[4] & 0x01) << 6) |
            ((b[5] & 0xfc) >> 2);
    return (NBLKS + 1) * 32;
  }

  public static int getHdFrameSize(byte[] b){
    // Built from the low two bits of byte 5, all of byte 6 and the high nibble of byte 7, plus one.
    return (((b[5]&0x3)<<12) | ((b[6]&0xff)<<4) | ((b[7]&0xf0)>>4)) + 1;
  }
}

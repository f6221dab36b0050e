package audio;

import com.google.android.exoplayer2.util.ParsableBitArray;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;

/** Utility methods for AC-3. */
public final class Ac3Util {

  /** Holds sample format information as presented by a syncframe header. */
  public static final class SyncFrame {

    /** The sample mime type. */
    public final String mimeType;

    /** The number of audio channels. */
    public final int channelCount;

    /** The sample rate in Hz. */
    public final int sampleRate;

    /** The frame size in bytes. */
    public final int frameSize;

    /** The number of audio samples represented by the frame. */
    public final int sampleCount;

    private SyncFrame(
        String mimeType, int channelCount, int sampleRate, int frameSize, int sampleCount) {
      this.mimeType = mimeType;
      this.channelCount = channelCount;
      this.sampleRate = sampleRate;
      this.frameSize = frameSize;
      this.sampleCount = sampleCount;
    }
  }

  /**
   * Maps AC-3 channel mode values to the corresponding number of channels, not counting the LFE
   * channel.
   */
  private static final int[] channelCounts = new int[] {2, 1, 2, 3, 3, 4, 4, 5};

  /** Maps numblkscod values to the corresponding number of audio blocks. */
  private static final int[] numBlockCounts = new int[] {1, 2, 3, 6};

  /** The number of audio samples in an AC-3 syncframe. */
  public static final int AC3_SYNCFRAME_AUDIO_SAMPLE_COUNT = 6 * 256;

  /** Sample rates, indexed by fscod. */
  private static final int[] sampleRates = new int[] {48000, 44100, 32000};

  /** Sample rates, indexed by fscod2 as read if fscod (as read above) == 3. */
  private static final int[] halfSampleRates = new int[] {24000, 22050, 16000};

  /** Bitrates in kbit/s, indexed by frmsizecod / 2. */
  private static final int[] bitrates = new int[] {
      32, 40, 48, 56, 64, 80, 96,
      112, 128, 160, 192, 224, 256,
      320, 384, 448, 512, 576, 640
  };

  /** Frame sizes in 16-bit words at 44.1 kHz, indexed by frmsizecod / 2. */
  private static final int[] frameSizes = new int[] {
      69, 87, 104, 121, 139, 174, 208,
      243, 278, 348, 417, 487, 557, 696,
      835, 975, 1114, 1253, 1393
  };


  /** Returns AC-3 format information parsed from the AC-3 syncframe at {@code data}'s position. */
  public static Format createAc3Format(ParsableByteArray data, String trackId, String language,
                                       DrmInitData drmInitData) {
    int fscod = (data.readUnsignedByte() & 0xC0) >> 6;
    int sampleRate = sampleRates[fscod];
    int nextByte = data.readUnsignedByte();
    // Bits 5..3 are acmod and bit 2 is the LFE flag. For example, 0x3C gives acmod 7 (5 channels)
    // plus LFE, so 6.
    int channelCount = channelCounts[(nextByte & 0x38) >> 3];
    if ((nextByte & 0x04) != 0) {
      channelCount++;
    }
    return new Format.Builder().setId(trackId).setSampleMimeType("audio/ac3")
        .setChannelCount(channelCount).setSampleRate(sampleRate).setDrmInitData(drmInitData).setLanguage(language).build();
  }

  /** Returns the AC-3 or E-AC-3 syncframe information read at the current position of {@code framePtr}. */
  public static SyncFrame parseSyncFrame(ParsableBitArray framePtr) {
    String mimeType;
    int frameSize;
    int sampleRate;
    int acmod;
    int channelCount;
    int sampleCount;
    int initialPosition = framePtr.getPosition();
    // Peeks at bsid (5 bits after the first 40); the value 16 marks E-AC-3. The position is then
    // restored so both branches parse from the frame start.
    framePtr.skipBits(40);

    boolean isEac3 = framePtr.readBits(5) == 16;
    framePtr.setPosition(initialPosition);

    if (isEac3) {
      mimeType = "audio/eac3";
      framePtr.skipBits(21);
      // The field holds the frame size in 16-bit words minus one. For example, 767 gives (767+1)*2
      // = 1536 bytes.
      frameSize = (framePtr.readBits(11) + 1) * 2;
      int fscod = framePtr.readBits(2);
      int numblkscod;
      // fscod 3 selects a half rate from the next 2 bits and always implies 6 blocks (numblkscod
      // 3).
      if (fscod == 3) {
        numblkscod = 3;
        sampleRate = halfSampleRates[framePtr.readBits(2)];
      } else {
        numblkscod = framePtr.readBits(2);
        sampleRate = sampleRates[fscod];
      }

      // For example, numblkscod 1 gives 2 blocks, so 512 samples.
      sampleCount = 256 * numBlockCounts[numblkscod];
      acmod = framePtr.readBits(3);

    } else {
      mimeType = "audio/ac3";
      // Skips the 16-bit sync word and the 16-bit CRC.
      framePtr.skipBits(32);
      int sr = framePtr.readBits(2);
      int frmsizecod = framePtr.readBits(6);
      frameSize = getAc3FrameSize(sr, frmsizecod);

      // bsid and bsmod
      framePtr.skipBits(8);
      acmod = framePtr.readBits(3);

      // These optional 2-bit fields depend on acmod and must all be skipped before lfeon is read.
      // This one is present for odd acmod other than mono.
      if ((acmod & 0x01) != 0 && acmod != 0x01) {
        framePtr.skipBits(2);
      }

      // Present when acmod has surround channels (bit 2 set).
      if ((acmod & 0x04) != 0) {
        framePtr.skipBits(2);
      }

      // Present only in 2/0 mode.
      if (acmod == 0x02) {
        framePtr.skipBits(2);
      }

      sampleRate = sampleRates[sr];
      sampleCount = AC3_SYNCFRAME_AUDIO_SAMPLE_COUNT;

    }

    boolean lfeon = framePtr.readBit();
    channelCount = channelCounts[acmod] + (lfeon ? 1 : 0);

    return new SyncFrame(mimeType, channelCount, sampleRate, frameSize, sampleCount);
  }

  /** Returns the number of audio samples in an AC-3 syncframe. */
  public static int getAc3SampleCount() {
    return AC3_SYNCFRAME_AUDIO_SAMPLE_COUNT;
  }

  /** Returns the number of audio samples in the E-AC-3 syncframe at {@code buffer}'s position. */
  public static int getEac3SampleCount(ByteBuffer buffer) {
      // Reads byte 4 by absolute index, so the buffer position is unchanged. If fscod (top 2 bits)
      // is 3 there are 6 blocks; otherwise bits 5..4 index numBlockCounts. For example, 0x50 gives
      // 2 blocks, so 512 samples.
      return ((buffer.get(buffer.position()+4) & 0xC0)>>6 == 3 ? 6 : numBlockCounts[(buffer.get(buffer.position()+4) & 0x30)>>4]) * 256;
  }

  /** Returns the AC-3 frame size in bytes read from the header in {@code bytes}, or -1 if unknown. */
  public static int getFrameSizeFromBytes(byte[] bytes) {
    // Byte 4 must exist.
    if(bytes.length < 5) return -1;
    int fscod = (bytes[4] & 0xC0) >> 6;
    int bitratePtr = bytes[4] & 0x3F;
    return getAc3FrameSize(fscod, bitratePtr);
  }

  private static int getAc3FrameSize(int fscod, int bitratePtr) {
    // Returns -1 for fscod 3 or for a frame size code of 38 or more.
    if (fscod >= 0 && fscod < sampleRates.length && bitratePtr >= 0 && bitratePtr/2 < frameSizes.length) {
      int sampleRate = sampleRates[fscod];
      // At 44.1 kHz an odd code adds one word; for example, code 9 gives (87+1)*2 = 176 bytes. At
      // 32 kHz bytes = kbit/s*6 (32 gives 192); at 48 kHz bytes = kbit/s*4 (32 gives 128).
      if (sampleRate == 44100) return (frameSizes[bitratePtr/2] + bitratePtr % 2) * 2;
      else if (sampleRate == 32000) return bitrates[bitratePtr/2] * 6;
      return bitrates[bitratePtr/2] * 4;
    }
    return -1;
  }

  /** Returns E-AC-3 format information parsed from the E-AC-3 syncframe at {@code data}'s position. */
  public static Format createEac3Format(ParsableByteArray data, String trackId, String language,
                                        DrmInitData drmInitData) {
    data.skipBytes(2); // Skip the first two bytes of the header.
    int fscod = (data.readUnsignedByte() & 0xC0) >> 6;
    int sampleRate = sampleRates[fscod];
    int nextByte = data.readUnsignedByte();
    // In this byte acmod is bits 3..1 and the LFE flag is bit 0.
    int channelCount = channelCounts[(nextByte & 0x0E) >> 1];
    if ((nextByte & 0x01) != 0) {
      channelCount++;
    }
    return new Format.Builder().setId(trackId).setSampleMimeType("audio/eac3")
        .setChannelCount(channelCount).setSampleRate(sampleRate).setDrmInitData(drmInitData).setLanguage(language).build();
  }

}

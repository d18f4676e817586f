/*
 * Turns interleaved PCM16 audio into a mono WAV at SAMPLE_RATE: mixChannels folds the channels
 * into one, resample changes the rate of that mono array, and writeWav stores it. writeWav always
 * writes a mono, SAMPLE_RATE header whatever it is given, so its input must already have passed
 * through the other two to play at the right speed. Every method is static and keeps no shared
 * state.
 */
package app.camera3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * PCM16 helpers for extractAudioWav: mix to mono, resample to {@link #SAMPLE_RATE} and write a
 * RIFF/WAVE file (PCM16 little-endian, mono, SAMPLE_RATE Hz).
 */
public abstract class AudioSamples {
    /** The rate of every WAV written here; resample converts to it. */
    public static final int SAMPLE_RATE = 16000;

    /**
     * Averages each frame of interleaved samples into one. A channel count below one counts as
     * mono; a trailing incomplete frame is dropped.
     */
    public static short[] mixChannels(int channels, List<Short> interleaved) {
        // Clamping avoids dividing by zero for a channel count of 0 or less.
        int count = Math.max(1, channels);
        // Integer division drops a partial last frame, e.g. 7 stereo samples give 3 frames.
        int frames = interleaved.size() / count;
        short[] mono = new short[frames];
        for (int frame = 0; frame < frames; frame++) {
            int sum = 0;
            int base = frame * count;
            for (int channel = 0; channel < count; channel++) {
                sum += interleaved.get(base + channel);
            }
            // Division truncates toward zero, e.g. samples 3 and -4 average to 0.
            mono[frame] = (short) (sum / count);
        }
        return mono;
    }

    /**
     * Converts mono samples from srcRate to SAMPLE_RATE. Going down, each output sample is the
     * mean of the source samples it covers, which keeps most aliasing out; going up, it is
     * interpolated linearly between its two neighbours. An unknown rate (0 or less) or
     * SAMPLE_RATE itself returns the input unchanged.
     */
    public static short[] resample(short[] mono, int srcRate) {
        if (srcRate <= 0 || srcRate == SAMPLE_RATE || mono.length == 0) {
            return mono;
        }
        // Long arithmetic keeps length times 16000 from overflowing; e.g. 48000 samples at 48000
        // Hz give 16000.
        int length = (int) ((long) mono.length * SAMPLE_RATE / srcRate);
        short[] out = new short[length];
        // Source samples per output sample: 3.0 from 48000 Hz, 0.5 from 8000 Hz.
        double step = (double) srcRate / SAMPLE_RATE;
        for (int i = 0; i < length; i++) {
            double start = i * step;
            int from = (int) start;
            if (step > 1d) {
                // to covers at least one sample and stops at the array end, so the divisor below
                // is never zero; e.g. step 3 and i 2 span samples 6 to 8.
                int to = Math.min(mono.length, Math.max(from + 1, (int) (start + step)));
                long sum = 0;
                for (int j = from; j < to; j++) {
                    sum += mono[j];
                }
                out[i] = (short) (sum / (to - from));
            } else {
                int next = Math.min(from + 1, mono.length - 1);
                // e.g. step 0.5 and i 3: start is 1.5, so the result lies halfway from mono[1] to
                // mono[2].
                out[i] = (short) Math.round(mono[from] + (mono[next] - mono[from]) * (start - from));
            }
        }
        return out;
    }

    /** Writes the 44-byte RIFF/WAVE header and the samples, replacing any existing file. */
    public static void writeWav(File file, short[] samples) throws IOException {
        int dataBytes = samples.length * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'});
        // The RIFF size is the file length minus 8: the 36 remaining header bytes plus the data.
        header.putInt(36 + dataBytes);
        header.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        // Format 1 (PCM), one channel, byte rate and block align for 16-bit mono.
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(SAMPLE_RATE);
        header.putInt(SAMPLE_RATE * 2);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put(new byte[]{'d', 'a', 't', 'a'});
        header.putInt(dataBytes);

        // FileOutputStream truncates any existing file; the finally block closes it even if a
        // write fails.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        try {
            output.write(header.array());
            byte[] chunk = new byte[8192];
            int position = 0;
            for (short sample : samples) {
                // Low byte first, matching the little-endian header.
                chunk[position++] = (byte) sample;
                chunk[position++] = (byte) (sample >> 8);
                if (position == chunk.length) {
                    output.write(chunk, 0, position);
                    position = 0;
                }
            }
            // Writes what remains of the last chunk, possibly nothing.
            output.write(chunk, 0, position);
        } finally {
            output.close();
        }
    }
}

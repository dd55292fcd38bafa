/*
 * Synthesizes a sine tone as 16-bit little-endian mono PCM and plays it through a new
 * BufferPlayer, blocking until playback ends. Each frequency, length and volume combination is
 * generated once and then reused from a static map that grows with each new combination.
 */
package com.obdavel.android.openwifinetworks;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

class Beeper {

    private static final long RAMP_MS = 7; // length of ramp-up and ramp-down
    private static final long ONE_SECOND = 1000L; // 1 second

    private static Map<String, byte[]> toneBuffer = new HashMap<String, byte[]>();

    synchronized void playAndWait(final int frequency, final long length,
            final double volume) throws InterruptedException {

        // Volume is part of the key, so the same tone at another volume is generated and cached
        // separately.
        final String key = frequency + "-" + length + "-" + volume;
        byte[] buffer = toneBuffer.get(key);
        if (buffer == null) {
            buffer = generateTone(frequency, length, volume);
            toneBuffer.put(key, buffer);
        }

        new BufferPlayer(buffer).playAndWait();
    }

    private static byte[] generateTone(final int frequency, final long ms, final double volume) {
        // magic numbers for generating tones
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final int length = (int) ((double) Constants.AUDIO_SAMPLE_RATE * ms / ONE_SECOND);
        // At the 44100 Hz rate, 7 ms gives 308 ramp samples, since 308.7 is truncated. A 100 ms
        // tone has 4410 samples, so its first and last 308 fade linearly instead of starting and
        // stopping abruptly.
        final int rampLength = (int) (Constants.AUDIO_SAMPLE_RATE * RAMP_MS / ONE_SECOND);
        final double period = (double) Constants.AUDIO_SAMPLE_RATE / frequency;

        for (int i = 0; i < length; i++) {
            double v;
            if (i < rampLength) {
                v = (double) i / rampLength;
            } else if (i > length - rampLength) {
                v = (double) (length - i) / rampLength;
            } else {
                v = 1;
            }
            final double angle = 2.0 * Math.PI * i / period;
            final double val = Math.sin(angle) * v;
            final int intVal = (int) ((Short.MAX_VALUE * val) * volume);
            // The low byte goes first, matching the 16-bit PCM encoding that BufferPlayer gives
            // its track.
            baos.write(intVal & 0xff);
            baos.write((intVal >>> 8) & 0xff);
        }
        return baos.toByteArray();
    }

}

package com.obdavel.android.openwifinetworks;

import android.graphics.Color;

final class Constants {

    static final int FOUND_TONE_FREQUENCY = 500; // Hz
    static final long FOUND_TONE_LENGTH = 100L; // msec
    static final long FOUND_VIBRATION_LENGTH = 250L; // msec

    /**
     * 1500 Hz for 500 ms gives 22050 samples, or 44100 bytes of PCM.
     */
    static final int DISABLED_FREQUENCY = 1500; // Hz
    static final long DISABLED_LENGTH = 500; // msec

    // connectivity check constants
    static final long CONNECTIVITY_TEST_SLEEP_INTERVAL = 2000L; // msec
    /**
     * Total number of attempts, including the first.
     */
    static final int CONNECTIVITY_TEST_RETRY_COUNT = 3;
    /**
     * Used per attempt as both the connect and the read timeout.
     */
    static final long CONNECTIVITY_TEST_TIMEOUT = 5000L; // msec

    // used to configure the audio track
    static final int AUDIO_SAMPLE_RATE = 44100;

    /**
     * Light tints used as row backgrounds by ConnectionState.
     */
    static final int ROW_COLOR_LT_RED = Color.rgb(255, 240, 240);
    static final int ROW_COLOR_LT_YELLOW = Color.rgb(255, 255, 240);
    static final int ROW_COLOR_LT_GREEN = Color.rgb(240, 255, 240);

    private Constants() {
        // utility class does not require instantiation
    }

}

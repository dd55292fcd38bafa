/*
 * Tests the service's scan preconditions, the warning tone and the alerts when networks are found.
 * requestScan sets Wi-Fi, GPS and an optional mobile network, then fires the next scheduled alarm;
 * each buffer written to an AudioTrack is captured into tones, and sample and frequency decode
 * that 16-bit PCM to check pitch and loudness. A shadow AudioTrack whose native setup fails checks
 * that Beeper still returns promptly.
 */
package com.obdavel.android.openwifinetworks;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Vibrator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class WifiScanningServiceTest extends AppHostTest {

    /**
     * Clock read just before the alarm fires: the lower bound for the retry's trigger time.
     */
    private long fired;
    /**
     * A CopyOnWriteArrayList because tones are added from the tone's background thread while the
     * test reads them.
     */
    private final List<byte[]> tones = new CopyOnWriteArrayList<>();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    @Before
    public void listenToTones() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(data));
    }

    /** Fires the pending scan request with the platform in the given state. */
    private void requestScan(boolean wifi, boolean gps, boolean otherData) {
        wifiManager.setWifiEnabled(wifi);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(connectivity).clearAllNetworks();
        if (otherData) {
            // A connected TYPE_MOBILE network is what counts as another data network.
            shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.CONNECTED));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        fired = System.currentTimeMillis();
        // Firing the next alarm sends its pending intent, which makes the service try to scan.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
    }

    private void assertWarnedAndRetried(int warning) {
        String text = app.getString(warning);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Each warning appears both as a toast and as the foreground notification's text.
        assertEquals(text, shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // A started scan would arm its 60 s timeout instead of the 10 s retry.
        long retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs();
        // The retry is due 10 s later: at least fired + 10 000 ms and at most now + 10 000 ms.
        assertTrue(retry >= fired + 10000 && retry <= System.currentTimeMillis() + 10000);
    }

    /** The little-endian 16-bit sample that starts at byte i. */
    private static short sample(byte[] pcm, int i) {
        // The low byte is masked to 0..255 and the high byte keeps its sign: bytes 0x00 and 0xFF
        // give -256.
        return (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
    }

    /** Zero crossings over the samples' duration: the tone's frequency in Hz. */
    private static double frequency(byte[] pcm) {
        int crossings = 0;
        short previous = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short sample = sample(pcm, i);
            if ((previous < 0) != (sample < 0)) {
                crossings++;
            }
            previous = sample;
        }
        // A sine crosses zero twice per cycle, and the duration is the byte count over 2 bytes per
        // sample over the sample rate: 500 ms at 1500 Hz gives 1500 crossings, 750 cycles, over
        // 0.5 s, so 1500 Hz.
        return crossings / 2.0 / (pcm.length / 2.0 / Constants.AUDIO_SAMPLE_RATE);
    }

    @Test
    public void eachMissingPreconditionWarnsAndRetriesInTenSeconds() throws Exception {
        launch();
        requestScan(false, false, false);
        assertWarnedAndRetried(R.string.wifi_and_gps_disabled);
        requestScan(false, true, false);
        assertWarnedAndRetried(R.string.wifi_disabled);
        requestScan(true, false, false);
        assertWarnedAndRetried(R.string.gps_disabled);
        // Gives any tone thread time to start; with the tone setting off none may play.
        Thread.sleep(300);
        assertTrue(tones.isEmpty());

        setPref(R.string.PREFS_KEY_PLAY_TONE_WHEN_WIFI_DISABLED, true);
        // With Wi-Fi and GPS on, only the mobile network blocks the scan, and this time the
        // warning tone is enabled.
        requestScan(true, true, true);
        assertWarnedAndRetried(R.string.other_data_enabled);
        await(() -> !tones.isEmpty());
        // 500 ms of 16-bit samples: sample rate times 2 bytes times 0.5 s.
        assertEquals(Constants.AUDIO_SAMPLE_RATE * 2 * 500 / 1000, tones.get(0).length);
        assertEquals(1500, frequency(tones.get(0)), 10);
    }

    @Test
    public void foundAlertFollowsSettingsRingerAndWifi() throws Exception {
        setPref(R.string.PREFS_KEY_PLAY_TONE_WHEN_NETWORKS_FOUND, true);
        launch();

        // Silent: neither.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        scan(result("Cafe", "", -50));
        // On Wi-Fi: neither, whatever the ringer.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        scan(result("Cafe", "", -50));
        Thread.sleep(300);
        // The silent and on-Wi-Fi scans are checked together after one wait.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(tones.isEmpty());

        // Vibrate mode: the vibration alone.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        scan(result("Cafe", "", -50));
        await(() -> shadowOf(vibrator).isVibrating());
        // The vibration lasts 250 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        Thread.sleep(300);
        assertTrue(tones.isEmpty());

        // Normal, vibration off: the 500 Hz tone at the beep volume alone.
        setPref(R.string.PREFS_KEY_VIBRATE_WHEN_NETWORKS_FOUND, false);
        prefs().edit().putString(app.getString(R.string.PREFS_KEY_BEEP_VOLUME), "0.25").commit();
        // Stops the earlier vibration so isVibrating reflects only the next scan.
        vibrator.cancel();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        scan(result("Cafe", "", -50));
        await(() -> !tones.isEmpty());
        byte[] tone = tones.get(0);
        // 100 ms of 16-bit samples.
        assertEquals(Constants.AUDIO_SAMPLE_RATE * 2 * 100 / 1000, tone.length);
        assertEquals(500, frequency(tone), 10);
        int peak = 0;
        for (int i = 0; i + 1 < tone.length; i += 2) {
            peak = Math.max(peak, Math.abs(sample(tone, i)));
        }
        // A volume of 0.25 scales full scale to about Short.MAX_VALUE / 4, that is 8191, within
        // 100.
        assertEquals(Short.MAX_VALUE / 4, peak, 100);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** A device whose audio output cannot be set up: each AudioTrack stays uninitialized. */
    @Implements(AudioTrack.class)
    public static class ShadowFailingAudioTrack extends ShadowAudioTrack {
        @Implementation
        @Override
        protected int native_setup(Object attributes, Object format, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int mode, int[] sessionId,
                Parcel attributionSource, long nativeAudioTrack, boolean offload, int encapsulationMode,
                Object tunerConfiguration, String opPackageName) {
            return -20;
        }
    }

    @Test
    @Config(shadows = ShadowFailingAudioTrack.class)
    public void aToneThatCannotStartEndsAtOnce() throws Exception {
        long start = System.currentTimeMillis();
        // Must return well within 10 s even though the track never initializes; AppHostTest notes
        // a tone can wait 30 s for its marker.
        new Beeper().playAndWait(500, 100, 1.0);
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}

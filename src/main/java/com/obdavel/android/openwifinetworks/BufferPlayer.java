/*
 * Plays one PCM byte buffer through a static-mode AudioTrack and lets the caller block until
 * playback ends. playAndWait fills the track in setup and starts it. It then waits on a one-shot
 * latch, which finishPlayingAudioTrack releases when the end marker fires, when setup fails, or
 * after 30 seconds. The latch counts down once and the track is then released, so each instance
 * plays only one time.
 */
package com.obdavel.android.openwifinetworks;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class BufferPlayer implements AudioTrack.OnPlaybackPositionUpdateListener {

    private final byte[] bufferToPlay;
    private AudioTrack audioTrack;
    private CountDownLatch countdownLatch;

    BufferPlayer(final byte[] bufferToPlay) {
        this.bufferToPlay = bufferToPlay;
        countdownLatch = new CountDownLatch(1);
    }

    private void setup() {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Constants.AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferToPlay.length,
                AudioTrack.MODE_STATIC);

        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            Log.e(getClass().getName(), "audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED");
            finishPlayingAudioTrack();
        } else {
            // The marker counts frames. With 16-bit mono each frame is two bytes, so an 8820-byte
            // buffer puts the marker at frame 4410, the end of the sound.
            audioTrack.setNotificationMarkerPosition(bufferToPlay.length / 2);
            audioTrack.setPlaybackPositionUpdateListener(this);

            int bytesWritten = 0;

            // Static mode needs the whole buffer written before play(). write may take fewer bytes
            // than asked, so the loop resumes at the offset it reached.
            while (bytesWritten < bufferToPlay.length) {
                int ret = audioTrack.write(bufferToPlay, bytesWritten, bufferToPlay.length - bytesWritten);
                bytesWritten += ret;
            }
        }
    }

    private void finishPlayingAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.stop();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "EXCEPTION", e);
        } finally {
            // Even when stop() throws, the waiter is released and the track freed.
            countdownLatch.countDown();
            if (audioTrack != null) {
                audioTrack.release();
            }
        }

    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        finishPlayingAudioTrack();
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // do nothing
    }

    void playAndWait() throws InterruptedException {
        setup();
        // A track that failed to initialize was already finished by setup(), so it is not played.
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.play();
        }
        if (!countdownLatch.await(30, TimeUnit.SECONDS)) {
            finishPlayingAudioTrack();
        }
    }

}

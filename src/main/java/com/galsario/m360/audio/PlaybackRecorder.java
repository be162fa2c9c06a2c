/*
 * Records audio that other apps play through a MediaProjection, limited to media-usage playback,
 * and exposes it as an AudioSource. The AudioRecord is built once in the constructor. Every other
 * method copies the field into a local and acts only if it is non-null.
 */
package com.galsario.m360.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import androidx.annotation.RequiresApi;

@RequiresApi(api = 29)
public class PlaybackRecorder implements AudioSource {

    private AudioRecord record;

    public PlaybackRecorder(Context context, MediaProjection projection, int sampleRateInHz, int channelConfig, int audioFormat) {
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        int permission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        // Without RECORD_AUDIO the recorder stays null, so start, stop and release do nothing,
        // read returns 0 and getState reports STATE_UNINITIALIZED.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The internal buffer is twice the platform minimum for this format; for example, a
        // 3528-byte minimum gives 7056 bytes.
        record = new AudioRecord.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(audioFormat)
                        .setSampleRate(sampleRateInHz)
                        .setChannelMask(channelConfig)
                        .build())
                .setBufferSizeInBytes(2 * AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat))
                .setAudioPlaybackCaptureConfig(config)
                .build();
    }

    @Override
    public void stop() {
        AudioRecord record = this.record;
        if (record != null) {
            record.stop();
        }
    }

    @Override
    public void release() {
        AudioRecord record = this.record;
        if (record != null) {
            record.release();
        }
    }

    @Override
    public void start() {
        AudioRecord record = this.record;
        if (record != null) {
            record.startRecording();
        }
    }

    public int getState() {
        AudioRecord record = this.record;
        return record != null ? record.getState() : AudioRecord.STATE_UNINITIALIZED;
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        AudioRecord record = this.record;
        // Returns the AudioRecord byte count or a negative error code, and 0 when no recorder
        // exists.
        return record != null ? record.read(audioData, offsetInBytes, sizeInBytes) : 0;
    }

}

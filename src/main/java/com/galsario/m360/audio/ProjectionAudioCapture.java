/*
 * Captures device playback through PlaybackRecorder on a dedicated thread and forwards the bytes
 * to an AudioSink. start announces 44.1 kHz 16-bit stereo to the sink, builds the recorder and
 * launches the thread. run starts the recorder, drains it, then stops and releases it. stop
 * interrupts the thread and waits for it to finish.
 */
package com.galsario.m360.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = 29)
public class ProjectionAudioCapture extends AudioCallback implements Runnable {

    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    private final Context context;
    private final MediaProjection projection;

    private Thread thread;

    private AudioSink sink;
    private AudioSource recorder;
    private int bufferSize;

    public ProjectionAudioCapture(Context context, MediaProjection projection) {
        this.context = context;
        this.projection = projection;
    }

    @Override
    public void start(AudioSink sink) {
        this.sink = sink;
        // The format announced here matches the recorder built on the next line.
        sink.configure(44100, 16, 512, 2);
        this.recorder = new PlaybackRecorder(context, projection, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Each read chunk is twice the minimum buffer size, the same size PlaybackRecorder gives
        // AudioRecord.
        bufferSize = minBufferSize * 2;

        thread = new Thread(this, "Audio");
        thread.start();
    }

    @Override
    public void stop() {
        Thread th = thread;
        if (th != null) {
            th.interrupt();
            // Retries join until it returns and ignores interrupts of the calling thread, so stop
            // returns only after run has released the recorder.
            for (;;) {
                try {
                    thread.join();
                    break;
                } catch (InterruptedException ignore) {
                }
            }
        }
        thread = null;
    }

    @Override
    public void run() {
        AudioSource recorder = this.recorder;

        recorder.start();
        readLoop(recorder);
        recorder.stop();
        recorder.release();
    }

    private void readLoop(AudioSource recorder) {
        int bufferSize = this.bufferSize;
        byte[] buffer = new byte[bufferSize];
        int nbytes;

        for (;;) {
            // Checked once per iteration, so shutdown waits for the current blocking read to
            // return.
            if (thread.isInterrupted()) {
                break;
            }
            try {
                nbytes = recorder.read(buffer, 0, bufferSize);

                if (nbytes < 0) {
                    logger.error("Audio read failed: {}", nbytes);
                    break;
                }

                // A zero-byte read writes nothing and goes back to the interrupt check.
                if (nbytes == 0) {
                    continue;
                }

                sink.write(buffer, 0, nbytes);
            }
            catch (Exception e) {
                logger.error("Audio capture failed", e);
                break;
            }
        }
    }

}

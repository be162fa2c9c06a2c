/*
 * Extends the package VideoEncoder to count frames and bytes passing through onFrame. Once a
 * second, starting a second after start, it moves those counts into histories of up to five
 * entries. The averages therefore give frames and bytes per second over the last few seconds. The
 * counters and histories are guarded by the instance monitor, because the codec callback and the
 * Timer thread share them. start must run before stop, since statsTimer is null until then.
 */
package com.galsario.m360.media;

import com.galsario.codec.VideoEncoder.FrameSink;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsEncoder extends VideoEncoder {
    private final static Logger logger = LoggerFactory.getLogger("ST-M360");
    static final private int MAX_HISTORY_SIZE = 5;

    private Timer statsTimer = null;

    private int frameCount = 0;
    private int byteCount = 0;

    private List<Integer> fpsHistory = new LinkedList<Integer>();
    private List<Integer> bpsHistory = new LinkedList<Integer>();

    public synchronized int getAverageBps() {
        int sum = 0;
        for (int val : bpsHistory){
            sum += val;
        }

        // The rounded mean is 0 when the history is empty: for example, [30, 29, 30] gives 89/3 ≈
        // 29.67, which rounds to 30.
        int res = bpsHistory.size() != 0 ? Math.round(((float) sum) / bpsHistory.size()) : 0;
        return  res;
    }

    public synchronized int getAverageFps() {
        int sum = 0;
        for (int val : fpsHistory){
            sum += val;
        }

        int res = fpsHistory.size() != 0 ? Math.round(((float) sum) / fpsHistory.size()) : 0;
        return  res;
    }

    public StatsEncoder(FrameSink out) {
        super(out);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        logger.info("Current RES:{}\u00d7{}", width, height);
    }

    @Override
    public void onFrame(ByteBuffer data, long timeUs, boolean config) {
        synchronized (this) {
            frameCount++;
            // remaining() is read before the buffer is handed on, so the count is the bytes as
            // received.
            byteCount += data.remaining();
        }

        super.onFrame(data, timeUs, config);
    }

    @Override
    public void start() {
        // Each start creates a fresh Timer with a 1000 ms delay and a 1000 ms period.
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (StatsEncoder.this) {
                    logger.debug("Current FPS:{} BPS:{}", frameCount, byteCount);

                    fpsHistory.add(frameCount);
                    bpsHistory.add(byteCount);

                    // The oldest sample is removed from the head, which keeps at most five
                    // one-second windows.
                    while (fpsHistory.size() > MAX_HISTORY_SIZE) {
                        fpsHistory.remove(0);
                    }

                    while (bpsHistory.size() > MAX_HISTORY_SIZE) {
                        bpsHistory.remove(0);
                    }

                    // The counters are cleared inside the same lock as the read, so no frame is
                    // counted twice or lost between the two steps.
                    frameCount = 0;
                    byteCount = 0;
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void stop() {
        // Cancelling stops future samples, but the histories are kept, so the averages still
        // return the last values.
        statsTimer.cancel();
    }

}

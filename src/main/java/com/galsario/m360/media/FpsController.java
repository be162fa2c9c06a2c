/*
 * Steers an output frame rate, mFPS, from the gap between the capture and decode rates passed to
 * adjust, keeping it between targetFps as the floor and maxFps as the ceiling. The thresholds are
 * 10% and 20% of maxFps: for example, with maxFps 30 they are 3.0 and 6.0. Above the upper
 * threshold the rate drops straight to targetFps. Between the thresholds it moves halfway toward a
 * bound, or toward the last point it moved to, in a bisecting pattern. Below the lower threshold
 * it only climbs, and only if the gap is not getting worse. start resets mFPS to maxFps, and after
 * stop adjust does nothing until start is called again.
 */
package com.galsario.m360.media;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller to control the adjustment of FPS in the encoding loop.
 * The controller adjusts the FPS within the min and max fps.
 */
public class FpsController implements MediaPipeline.FpsRegulator {
    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    private static final int TOLERANCE_LEVEL1 = 100;
    private static final int TOLERANCE_LEVEL2 = 200;

    private int maxFps;
    private int targetFps;
    /**
     * The output rate; it is written only by adjust, start and setMaxFps.
     */
    private int mFPS;

    /**
     * These are the last values reached by an upgrade and by a degrade. They let a later step go
     * halfway back toward a previous level instead of all the way to a bound.
     */
    private int upgradeFps;
    private int degradeFps;

    /**
     * This keeps the gap from the previous adjust call and is not reset by start or stop.
     */
    private long lastDelta = 0;
    private boolean stopped = false;

    public FpsController() {
    }

    public FpsController(int maxFps, int minFps) {
        this.maxFps = maxFps;
        // The second argument becomes targetFps, which adjust treats as the lowest rate.
        this.targetFps = minFps;
    }


    /**
     * Notify the controller to stop working.
     */
    @Override
    public synchronized void stop() {
        logger.trace("");
        stopped = true;
    }

    @Override
    public void setTargetFps(int targetFps) {
        this.targetFps = targetFps;
    }

    /**
     * Adjusts the FPS based on the input parameters.
     *
     * @param decodeFps Current decode FPS.
     * @param captureFps Current capture FPS.
     * @param interval Time interval for adjustment.
     */
    @Override
    public synchronized void adjust(long decodeFps, long captureFps, long interval) {
        logger.trace("decodeFps:{}, captureFps:{}, interval:{}", decodeFps, captureFps, interval);
        if (stopped) {
            logger.debug("had already stopped");
            return;
        }

        final long currDelta = captureFps - decodeFps;
        // maxFps times the tolerance is integer math before the float division; for example,
        // 30*200 is 6000 and 6000/1000.0 is 6.0.
        if (currDelta > maxFps*TOLERANCE_LEVEL2/1000.0F){
            mFPS = targetFps;
            upgradeFps = mFPS;
            degradeFps= mFPS;
            logger.trace("Out of TOLERANCE_LEVEL2");
        }else
        if (currDelta > maxFps*TOLERANCE_LEVEL1/1000.0F) {
            if (currDelta < lastDelta) {
                if (upgradeFps > mFPS) {
                    // Upgrades round half up. For example, with mFPS 10 and upgradeFps no higher:
                    // (30+10)/2.0+0.5 is 20.5, and the cast gives 20.
                    mFPS = (int) ((upgradeFps + mFPS) / 2.0F + 0.5F);
                } else {
                    mFPS = (int) ((maxFps + mFPS) / 2.0F + 0.5F);
                }
                upgradeFps = mFPS;
                logger.trace("Out of TOLERANCE_LEVEL, upgrade FPS");
            } else {
                // With no usable degrade point (at or above mFPS, or below the floor), the rate
                // halves toward targetFps. For example, with target 1 and mFPS 30, (1+30)/2 is 15
                // by integer division.
                if (degradeFps >= mFPS || degradeFps < targetFps){
                    mFPS = (targetFps + mFPS) / 2;
                }else {
                    mFPS = (degradeFps + mFPS) / 2;
                }
                degradeFps = mFPS;
                logger.trace("Out of TOLERANCE_LEVEL, degrade FPS");
            }
        } else {
            // A tie counts as no worse here, unlike the middle band, so a steady small gap keeps
            // raising the rate toward maxFps.
            if (currDelta <= lastDelta) {
                if (upgradeFps > mFPS) {
                    mFPS = (int) ((upgradeFps + mFPS) / 2.0F + 0.5F);
                } else {
                    mFPS = (int) ((maxFps + mFPS) / 2.0F + 0.5F);
                }
                upgradeFps = mFPS;
                logger.trace("TOLERANCE_LEVEL, upgrade FPS");
            } else {
                logger.trace("TOLERANCE_LEVEL, got worse, and not adjustment");
            }
        }
        lastDelta = currDelta;
        logger.trace("mFPS:{}", mFPS);
    }

    /**
     * Resets controller settings and prepares for a new set of dynamic parameters.
     */
    @Override
    public synchronized void start() {
        logger.trace("");
        // Start does not touch upgradeFps, degradeFps or lastDelta, so earlier history still
        // steers the first steps.
        mFPS = maxFps;
        stopped = false;
    }

    @Override
    public void setMaxFps(int fps) {
        // Changing the ceiling also moves the current rate to it right away.
        this.maxFps = fps;
        mFPS = maxFps;
    }

    @Override
    public int getFps() {
        return mFPS;
    }



    /**
     * Placeholder class for FPS statistics, such as interval, decode FPS, and capture FPS.
     */
    public static class FpsStats {
        private long decodeFps;
        private long captureFps;
        private long interval;

        public FpsStats(long decodeFps, long captureFps, long interval) {
            this.decodeFps = decodeFps;
            this.captureFps = captureFps;
            this.interval = interval;
        }

        public long getCaptureFps() {
            return captureFps;
        }

        public void setCaptureFps(long captureFps) {
            this.captureFps = captureFps;
        }

        public long getDecodeFps() {
            return decodeFps;
        }

        public void setDecodeFps(long decodeFps) {
            this.decodeFps = decodeFps;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }
}

/*
 * Abstract capture source: started with an AudioSink to feed, then stopped.
 */
package com.galsario.m360.audio;

public abstract class AudioCallback {
    public abstract void start(AudioSink sink);
    public abstract void stop();
}

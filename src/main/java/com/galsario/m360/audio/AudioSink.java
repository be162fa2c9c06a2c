/*
 * Receiver of an audio format announcement followed by raw byte chunks.
 */
package com.galsario.m360.audio;

public abstract class AudioSink {
    public abstract void configure(int sampleRate, int sampleSize, int samplesPerFrame, int channels);
    public abstract void write(byte[] buffer, int offset, int size);
}

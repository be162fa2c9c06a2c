/*
 * Pull-style audio input with start, stop, release and byte reads.
 */
package com.galsario.m360.audio;

interface AudioSource {
    void start();
    void stop();
    void release();
    int read(byte[] audioData, int offsetInBytes, int sizeInBytes);
}

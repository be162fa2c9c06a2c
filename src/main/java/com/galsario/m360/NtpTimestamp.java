package com.galsario.m360;

/**
 * A time in NTP form: 32 bits of seconds and 32 bits of fraction of a second.
 */
public class NtpTimestamp {
    private long seconds;
    private long fraction;

    public NtpTimestamp fromMillis(long millis) {
        seconds = millis / 1000;
        fraction = ((millis % 1000) << 32) / 1000;
        return this;
    }

    public long getSeconds() {
        return seconds;
    }

    public long getFraction() {
        return fraction;
    }

    public long getNtp() {
        return (seconds << 32) | fraction;
    }
}

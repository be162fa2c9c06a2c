package com.gardatix.renvodex.receiver.m360.ipc;

/** Receiver resolution modes, as the engine's option 2 takes them (1 = at most 1920x1080). */
public enum RenvoDexReceiverResolutionMode {
    Max1080P(1);

    public final int value;
    RenvoDexReceiverResolutionMode(int value) {
        this.value = value;
    }
}

/*
 * Shared constants: a five-value lifecycle state, int error codes where zero means no error and
 * each failure is a distinct negative number, five connection states for a message channel, and
 * int option keys.
 */
package com.galsario.m360.service;

public final class IM360ServiceConst {
    public enum State {
        STARTING, STARTED, PAUSED, STOPPING, STOPPED
    }

    /**
     * Error codes are plain ints rather than an enum, so any value below zero is one of the
     * failure codes listed here.
     */
    public interface ServerListener {
        int ERR_NONE            =  0;
        int ERR_UNAUTHORIZED    = -1;
        int ERR_CONNECT_FAILED  = -2;
        int ERR_CONNECTION_LOST = -3;
        int ERR_CONNECT_CANCEL  = -4;
        int ERR_CONNECT_REJECT  = -5;
    }

    public enum MessageChannelConnState {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * Option keys fall into three numeric blocks (0 to 4, 10 to 12, and 20), so a new key must
     * take a number no other key already uses rather than simply the next integer.
     */
    public class M360Option {
        public static final int OPT_ENABLE_DEBUG            = 0;
        public static final int OPT_SET_DEV_NAME            = 1;
        public static final int OPT_SET_MIRROR_RESOLUTION   = 2;
        public static final int OPT_SET_MIRROR_QUALITY      = 3;
        public static final int OPT_ENABLE_SLEEP            = 4;
        public static final int OPT_SET_MC_CERT             = 10;
        public static final int OPT_SET_MC_KEY              = 11;
        public static final int OPT_SET_MC_KEY_PHRASE       = 12;
        public static final int OPT_ENABLE_VERIFY_CERT      = 20;
    };
}

package com.galsario.codec;

import android.media.MediaCodecInfo;

/**
 * The platform's preferred H.264 encoder (hardware where the device has one).
 */
public class DefaultCodecProbe extends CodecCapabilityProbe {
    @Override
    protected boolean accepts(MediaCodecInfo info) {
        return true;
    }
}

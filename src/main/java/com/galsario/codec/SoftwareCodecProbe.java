package com.galsario.codec;

import android.media.MediaCodecInfo;

/**
 * A software-only H.264 encoder.
 */
public class SoftwareCodecProbe extends CodecCapabilityProbe {
    @Override
    protected boolean accepts(MediaCodecInfo info) {
        return info.isSoftwareOnly();
    }
}

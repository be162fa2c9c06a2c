package com.galsario.codec;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the H.264 encoder that {@link VideoEncoder} creates and tells which frame sizes it can
 * encode and to what alignment.
 */
public abstract class CodecCapabilityProbe {
    public static final String MIME_AVC = "video/avc";

    /** Landscape sizes tried from the largest down; the encoder's own limits filter them. */
    private static final Point[] SIZES = {
            new Point(3840, 2160), new Point(2560, 1440), new Point(1920, 1080),
            new Point(1600, 900), new Point(1280, 720), new Point(960, 540), new Point(640, 360),
    };

    public enum CodecType {
        HW,
        SW
    }

    /** Whether this probe uses the given encoder. */
    protected abstract boolean accepts(MediaCodecInfo info);

    private MediaCodecInfo find() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MIME_AVC.equalsIgnoreCase(type) && accepts(info)) {
                    return info;
                }
            }
        }
        return null;
    }

    private MediaCodecInfo.VideoCapabilities capabilities() {
        MediaCodecInfo info = find();
        return info != null ? info.getCapabilitiesForType(MIME_AVC).getVideoCapabilities() : null;
    }

    public MediaCodec createCodec() throws IOException {
        MediaCodecInfo info = find();
        if (info == null) {
            throw new IOException("No " + MIME_AVC + " encoder");
        }
        return MediaCodec.createByCodecName(info.getName());
    }

    public List<Point> getSupportedSizes() {
        MediaCodecInfo.VideoCapabilities caps = capabilities();
        List<Point> sizes = new ArrayList<>();
        for (Point size : SIZES) {
            if (caps == null || caps.isSizeSupported(size.x, size.y) || caps.isSizeSupported(size.y, size.x)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    public Point getAlignment() {
        MediaCodecInfo.VideoCapabilities caps = capabilities();
        return caps != null ? new Point(caps.getWidthAlignment(), caps.getHeightAlignment()) : new Point(16, 16);
    }
}

/*
 * Defines the control surface of the media pipeline. It covers lifecycle (start, pause, release),
 * encode settings (fps, local and remote resolution, quality, codec type), the capture source and
 * output sink, readouts of fps, bitrate and encode size, and forwarding of configuration and
 * timestamp events; MediaPipeline in this package implements it.
 */
package com.galsario.m360.media;

import android.content.res.Configuration;
import android.graphics.Point;

import com.galsario.codec.CaptureSource;
import com.galsario.codec.CodecCapabilityProbe.CodecType;
import com.galsario.codec.VideoEncoder.FrameSink;
import com.galsario.codec.VideoEncoder.QualityLevel;

import androidx.annotation.NonNull;

import timing.TimestampEvent;

public interface MediaControl {
    void pause();

    void start();

    void release();

    void setFps(int fps);

    void setResolution(Point res);

    void setRemoteResolution(Point res);

    int getFps();

    int getBitrate();

    Point getEncodeResolution();

    void setQuality(QualityLevel quality);

    void setCodecType(CodecType codecType);

    void setVideoSource(CaptureSource videoSource);

    void setDisplayState(FrameSink displayState);

    void onConfigurationChanged(@NonNull Configuration newConfig);

    void onTimestamp(TimestampEvent event);
}

/*
 * Carries a frame-rate and bit-rate pair of ints and lets Android pass it across process
 * boundaries as a Parcelable, writing and reading the two fields in a fixed order.
 */
package com.galsario.m360.service;

import android.os.Parcel;
import android.os.Parcelable;

public final class MetricsBean implements Parcelable {
    private int fps;
    private int bps;

    public MetricsBean() {
    }

    public MetricsBean(int fps, int bps) {
        this.fps = fps;
        this.bps = bps;
    }

    /**
     * Reads fps and then bps. Parcel fields are positional, so this order must match writeToParcel
     * exactly, or the two values come out swapped.
     */
    public MetricsBean(Parcel in) {
        this.fps = in.readInt();
        this.bps = in.readInt();
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    public int getBps() {
        return bps;
    }

    public int getFps() {
        return fps;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public String toString() {
        return "MetricsBean { fps=" + fps + " bps=" + bps + " }";
    }

    /**
     * Writes fps before bps, mirroring the Parcel constructor. Adding a field means changing both
     * places in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fps);
        dest.writeInt(this.bps);
    }

    /**
     * Android looks up this static field to rebuild instances. Single objects go through the
     * Parcel constructor, and arrays are allocated empty for the framework to fill.
     */
    public static final Creator<MetricsBean> CREATOR = new Creator<MetricsBean>() {
        @Override
        public MetricsBean createFromParcel(Parcel source) {
            return new MetricsBean(source);
        }

        @Override
        public MetricsBean[] newArray(int size) {
            return new MetricsBean[size];
        }
    };
}

/*
 * Holds a snapshot of frame statistics: a rate, a frame count and two averages, fixed when the
 * object is constructed. They are parceled as double, long, double, double, and the Parcel
 * constructor reads them back in the same order. The class only stores and transports these values
 * and computes none of them.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class RenvoDexFramesStats implements Parcelable {

    public static final Creator<RenvoDexFramesStats> CREATOR = new Creator<RenvoDexFramesStats>() {
        @Override
        public RenvoDexFramesStats createFromParcel(Parcel in) {
            return new RenvoDexFramesStats(in);
        }

        @Override
        public RenvoDexFramesStats[] newArray(int size) {
            return new RenvoDexFramesStats[size];
        }
    };

    private final double rate_;
    /**
     * The count is a long, so the parcel writes it with writeLong; reading it as an int would
     * shift every field after it.
     */
    private final long count_;
    private final double bitmapAverage_;
    private final double jpegAverage_;

    public RenvoDexFramesStats(double rate, long count, double bitmapAverage, double jpegAverage) {
        rate_ = rate;
        count_ = count;
        bitmapAverage_ = bitmapAverage;
        jpegAverage_ = jpegAverage;
    }

    /**
     * The three doubles look identical on the wire, so reordering these reads would swap the rate
     * and the averages with no error raised.
     */
    public RenvoDexFramesStats(Parcel in) {
        rate_ = in.readDouble();
        count_ = in.readLong();
        bitmapAverage_ = in.readDouble();
        jpegAverage_ = in.readDouble();
    }

    public double bitmapAverage() {
        return bitmapAverage_;
    }

    public long count() {
        return count_;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double jpegAverage() {
        return jpegAverage_;
    }

    public double rate() {
        return rate_;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(rate_);
        dest.writeLong(count_);
        dest.writeDouble(bitmapAverage_);
        dest.writeDouble(jpegAverage_);
    }
}

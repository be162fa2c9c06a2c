/*
 * Holds an immutable width and height pair that converts to and from android.util.Size. It is
 * parceled as two ints and compared by value. No check is made on either field, so negative sizes
 * are kept as given.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

public class RenvoDexSize implements Parcelable {

    public static RenvoDexSize Zero = new RenvoDexSize(0, 0);

    public static final Creator<RenvoDexSize> CREATOR = new Creator<RenvoDexSize>() {
        @Override
        public RenvoDexSize createFromParcel(Parcel in) {
            return new RenvoDexSize(in);
        }

        @Override
        public RenvoDexSize[] newArray(int size) {
            return new RenvoDexSize[size];
        }
    };
    public final int width;
    public final int height;

    public RenvoDexSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public RenvoDexSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * A null-tolerant comparison: two nulls are equal through the reference check, while a null
     * and a non-null size are not.
     */
    public static boolean equals(RenvoDexSize left, RenvoDexSize right) {

        return left == right || (left != null && left.equals(right));
    }

    /**
     * The size argument must be non-null, because a null argument throws NullPointerException at
     * getWidth.
     */
    public static RenvoDexSize from(Size size) {

        return new RenvoDexSize(size.getWidth(), size.getHeight());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two sizes are equal only when both the width and the height match, so 1920x1080 and
     * 1080x1920 differ.
     */
    public boolean equals(RenvoDexSize other) {

        return other != null && other.width == width && other.height == height;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test rejects other types, including android.util.Size, before the object
        // is routed to the typed overload.
        return obj != null && obj instanceof RenvoDexSize && equals((RenvoDexSize) obj);
    }

    public Size toSize() {
        return new Size(width, height);
    }

    @Override
    public String toString() {
        // Produces width, then x, then height, so a 1920 by 1080 size prints as 1920x1080.
        return width + "x" + height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }
}

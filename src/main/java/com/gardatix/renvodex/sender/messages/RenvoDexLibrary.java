/*
 * Identifies a library by its name and version, compares two libraries by value and parcels them
 * as two strings. Both fields are public and final, and either may be null.
 */
package com.gardatix.renvodex.sender.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatix.renvodex.utilities.Common;

public class RenvoDexLibrary implements Parcelable {

    public static final Creator<RenvoDexLibrary> CREATOR = new Creator<RenvoDexLibrary>() {
        @Override
        public RenvoDexLibrary createFromParcel(Parcel in) {
            return new RenvoDexLibrary(in);
        }

        @Override
        public RenvoDexLibrary[] newArray(int size) {
            return new RenvoDexLibrary[size];
        }
    };

    public final String name;
    public final String version;

    public RenvoDexLibrary(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public RenvoDexLibrary(Parcel in) {
        name = in.readString();
        version = in.readString();
    }

    /**
     * A null-tolerant comparison: two nulls are equal through the reference check, while a null
     * and a non-null library are not.
     */
    public static boolean equals(RenvoDexLibrary a, RenvoDexLibrary b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares both fields through Common.isEqual and returns false when other is null.
     */
    public boolean equals(RenvoDexLibrary other) {

        return other != null && Common.isEqual(other.name, name) && Common.isEqual(other.version, version);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test rejects other types before the object is routed to the typed
        // overload.
        return obj != null && obj instanceof RenvoDexLibrary && equals((RenvoDexLibrary) obj);
    }

    @Override
    public int hashCode() {
        // Computes 31 times the name hash plus the version hash, counting a null field as 0, so a
        // library with both fields null hashes to 0.
        return 31 * (name == null ? 0 : name.hashCode()) + (version == null ? 0 : version.hashCode());
    }

    @Override
    public String toString() {
        // The name and version are placed between a middle dot inside the brackets.
        return "Library[ " + name + " · " + version + " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
    }
}

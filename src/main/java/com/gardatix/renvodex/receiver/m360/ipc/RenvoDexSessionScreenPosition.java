package com.gardatix.renvodex.receiver.m360.ipc;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;

/** A position on the receiver's screen; the same bits as RenvoDexScreenPosition. */
public enum RenvoDexSessionScreenPosition {
    @SerializedName("0") NotSet(0x0),
    @SerializedName("1") UpperLeft(0x1),
    @SerializedName("2") UpperRight(0x2),
    @SerializedName("4") LowerLeft(0x4),
    @SerializedName("8") LowerRight(0x8),
    @SerializedName("128") Fullscreen(0x80);

    public final int value;
    RenvoDexSessionScreenPosition(int value) {
        this.value = value;
    }

    public static RenvoDexSessionScreenPosition from(Integer value) {
        if (value != null) {
            for (RenvoDexSessionScreenPosition position : values()) {
                if (position.value == value) return position;
            }
        }
        return NotSet;
    }

    /** The positions whose bits are set in a mask. */
    public static EnumSet<RenvoDexSessionScreenPosition> set(int mask) {
        EnumSet<RenvoDexSessionScreenPosition> positions = EnumSet.noneOf(RenvoDexSessionScreenPosition.class);
        for (RenvoDexSessionScreenPosition position : values()) {
            if ((mask & position.value) != 0) positions.add(position);
        }
        return positions;
    }
}

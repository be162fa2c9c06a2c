/*
 * Holds a layout value and an int bound by Gson from layout and positions. Its text prints the
 * layout directly and expands the int through RenvoDexSessionScreenPosition.set.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexSessionScreenPosition;
import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexSessionScreenPositionLayout;
import com.google.gson.annotations.SerializedName;

public class ReceiverScreenPosition {
    @SerializedName("layout")
    public RenvoDexSessionScreenPositionLayout layout;

    /**
     * When formatted, this value is passed to RenvoDexSessionScreenPosition.set rather than
     * printed as a number.
     */
    @SerializedName("positions")
    public int positions;

    public static String toPropertiesString(ReceiverScreenPosition position) {
        if (position != null) {
            return "[ layout= " + position.layout + " · " +
                    "positions= " + RenvoDexSessionScreenPosition.set(position.positions) + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverScreenPosition" + toPropertiesString(this);
    }

}

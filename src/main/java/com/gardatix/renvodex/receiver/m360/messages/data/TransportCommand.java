/*
 * Lists eight transport commands. Gson reads and writes each one as the string form of its number,
 * and value holds the same number as an int.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public enum TransportCommand {
    @SerializedName("0") Stop(0),
    @SerializedName("1") Play(1),
    @SerializedName("2") Pause(2),
    @SerializedName("3") Reverse(3),
    @SerializedName("4") Rewind(4),
    @SerializedName("5") FastForward(5),
    @SerializedName("6") SkipPrevious(6),
    @SerializedName("7") SkipNext(7);

    public final int value;
    TransportCommand(int value) {
        this.value = value;
    }
}

package com.gardatix.renvodex.receiver.m360.messages.receiver;

import java.util.EnumSet;

public enum ReceiverCapabilityFlags {
    None(0x00000000),
    PasswordRequired(0x80000000),
    QuadViewSupported(0x40000000),
    RemoteViewSupported(0x20000000),
    RemoteViewAlwaysOn(0x10000000),
    AudioVolumeSupported(0x08000000),
    ProjectionLocked(0x04000000),
    ControlHandshakeDisabled(0x02000000);

    public final int value;

    ReceiverCapabilityFlags(int flag) {
        this.value = flag;
    }


    private static boolean isSet(int flags, ReceiverCapabilityFlags member) {
        return ((flags & member.value) == member.value);
    }

    /** Returns true if receiver capabilities indicate that a password is required. */
    public static boolean isPasswordRequired(int flags) {
        return isSet(flags, PasswordRequired);
    }

    /** Returns true if the receiver supports quad-view layout. */
    public static boolean isQuadViewSupported(int flags) {
        return isSet(flags, QuadViewSupported);
    }

    /** Returns true if remote-view is supported by the receiver. */
    public static boolean isRemoteViewSupported(int flags) {
        return isSet(flags, RemoteViewSupported);
    }

    /** Returns true if remote-view is always on. */
    public static boolean isRemoteViewAlwaysOn(int flags) {
        return isSet(flags, RemoteViewAlwaysOn);
    }

    /** Returns true if projection is locked. */
    public static boolean isProjectionLocked(int flags) {
        return isSet(flags, ProjectionLocked);
    }

    public static boolean isControlHandshakeDisabled(int flags) {
        return isSet(flags, ControlHandshakeDisabled);
    }

    /** Returns a set of flags which are set for input int flags. */
    public static EnumSet<ReceiverCapabilityFlags> set(int flags) {
        EnumSet<ReceiverCapabilityFlags> set = EnumSet.noneOf(ReceiverCapabilityFlags.class);
        for (ReceiverCapabilityFlags flag : ReceiverCapabilityFlags.values()) {
            if ((flag.value & flags) != 0)
                set.add(flag);
        }
        return set;
    }

    /** Returns a combined value of all values of the set. */
    public static int toValue(EnumSet<ReceiverCapabilityFlags> set) {
        int result = 0;
        for (ReceiverCapabilityFlags flag : set) {
            result |= flag.value;
        }
        return result;
    }
}

package com.gardatix.renvodex.receiver.m360.ipc;

public enum RenvoDexPlatforms {
    Android
}

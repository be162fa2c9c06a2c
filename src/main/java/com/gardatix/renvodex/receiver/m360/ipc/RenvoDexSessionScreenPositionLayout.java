package com.gardatix.renvodex.receiver.m360.ipc;

public enum RenvoDexSessionScreenPositionLayout {
    Fullscreen, Quadrants
}

package com.gardatix.renvodex.sender.messages;

public enum RenvoDexInitializationState {

    Uninitialized, Initializing, Initialized, Uninitializing
}

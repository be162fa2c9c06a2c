package com.galsario.messenger;

public final class R {
    private R() {
    }
}

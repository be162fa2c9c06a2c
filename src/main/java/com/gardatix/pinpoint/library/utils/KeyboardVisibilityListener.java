package com.gardatix.pinpoint.library.utils;

/**
 * Told when the soft keyboard appears or goes away.
 */
public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean keyboardVisible);
}

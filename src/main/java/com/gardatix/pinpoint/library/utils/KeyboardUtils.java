package com.gardatix.pinpoint.library.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keyboard helpers.
 */
public class KeyboardUtils {
    /** The share of the screen height above which the uncovered area counts as a keyboard. */
    private static final float KEYBOARD_SHARE = 0.15f;

    /**
     * Watches the activity's content for layout changes and tells the listener whenever the area
     * the window leaves visible shrinks (keyboard shown) or grows back (keyboard hidden).
     */
    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean mVisible;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                contentView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = contentView.getRootView().getHeight();
                boolean keyboardVisible = screenHeight - visible.bottom > screenHeight * KEYBOARD_SHARE;
                if (mVisible == null || mVisible != keyboardVisible) {
                    mVisible = keyboardVisible;
                    listener.onKeyboardVisibilityChanged(keyboardVisible);
                }
            }
        });
    }
}

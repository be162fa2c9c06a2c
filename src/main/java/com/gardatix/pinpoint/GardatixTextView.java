/*
 * Auto-complete text field that catches the back key before the soft keyboard handles it and lets
 * a registered GardatixTextViewInterface decide whether to consume it.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class GardatixTextView extends AutoCompleteTextView {
    GardatixTextViewInterface gardatixTextViewInterface;

    public GardatixTextView(Context context) {
        super(context);
    }

    /**
     * Constructor used by the layout inflater system
     */
    public GardatixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GardatixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGardatixTextViewInterface(GardatixTextViewInterface gardatixTextViewInterface) {
        this.gardatixTextViewInterface = gardatixTextViewInterface;
    }

    /**
     * With no listener set, every back event is consumed, so back does nothing here. With a
     * listener, only the back release is offered to closeKeyboardPressed, and a true result
     * consumes it. Other back events and all other keys go to dispatchKeyEvent rather than
     * super.onKeyPreIme.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (gardatixTextViewInterface != null) {
                if (event.getAction() == KeyEvent.ACTION_UP && gardatixTextViewInterface.closeKeyboardPressed()) {
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Return true from closeKeyboardPressed to consume the back release.
     */
    public interface GardatixTextViewInterface {
        boolean closeKeyboardPressed();
    }
}

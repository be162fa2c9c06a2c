package com.gardatix.pinpoint.library.tokenAutoComplete;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The token field of the token-autocomplete library under the name the app uses.
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {
    public TokenCompleteTextView(Context context) {
        super(context);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

package com.galsario.fulong.keystore;

import android.text.TextUtils;

/**
 * A key of the client's key store: the method and index the server knows it by, and the key.
 */
public class CipherBean {
    private final String method;
    private final int index;
    private final String key;

    public CipherBean(String method, int index, String key) {
        this.method = method;
        this.index = index;
        this.key = key;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(method) && !TextUtils.isEmpty(key);
    }

    public String getMethod() {
        return method;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }
}

package com.galsario.fulong.executor;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.ssl.SSLSocketFactory;

public class InsecureSocketFactories {

    /**
     * @return a new socket factory that validates certificates against the platform's trusted CAs.
     */
    public static SSLSocketFactory createInsecureSocketFactory(Context ctx) {
        return (SSLSocketFactory) SSLCertificateSocketFactory.getDefault(
                15000, new SSLSessionCache(ctx));
    }

}

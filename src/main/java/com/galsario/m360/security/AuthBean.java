package com.galsario.m360.security;

import androidx.annotation.Keep;

/**
 * Digest credentials for the audio connection: user, password and the peer's realm and nonce.
 * The native RAOP client reads the fields.
 */
@Keep
public class AuthBean {
    public final String user;
    public final String password;
    public final String realm;
    public final String nonce;

    public AuthBean(String user, String password, String realm, String nonce) {
        this.user = user;
        this.password = password;
        this.realm = realm;
        this.nonce = nonce;
    }
}

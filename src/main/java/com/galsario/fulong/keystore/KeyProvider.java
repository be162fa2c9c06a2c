package com.galsario.fulong.keystore;

import javax.crypto.SecretKey;

/**
 * Derives a secret key.
 */
public interface KeyProvider {
    SecretKey deriveKey();
}

/*
 * Derives a secret key from a password. The constructor fixes the password, salt, iteration count
 * and key length in a PBEKeySpec, setAlgorithm names the SecretKeyFactory algorithm, and deriveKey
 * runs that factory on the stored spec. setAlgorithm must be called before deriveKey, because the
 * algorithm field starts out null.
 */
package com.galsario.fulong.keystore;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password Based Encryption Key Generator
 * <p>Used to generate a key from a given password, salt and number of iterations.</p>
 */
@SuppressWarnings("unused")
public class PbeKeyGenerator implements KeyProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Fulong");

    private String algorithm;
    private final KeySpec keySpec;

    /**
     * keyLength is in bits, as PBEKeySpec defines it. PBEKeySpec rejects a null or empty salt, or
     * a non-positive iteration count or length, here at construction rather than at derivation.
     */
    public PbeKeyGenerator(final char[] password, byte[] salt, final int iterations, final int keyLength) {
        keySpec = new PBEKeySpec(password, salt, iterations, keyLength);
    }

    /**
     * Returns this, so the call can be chained straight into deriveKey.
     */
    public PbeKeyGenerator setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
        return this;
    }

    @Override
    public SecretKey deriveKey() {
        if (keySpec == null)
            return null;
        try {
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(this.algorithm);
            return secretKeyFactory.generateSecret(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOGGER.error("Exception\n", e);
        }
        return null;
    }
}

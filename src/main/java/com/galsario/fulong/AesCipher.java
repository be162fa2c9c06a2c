/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding, using a key built from a
 * secret string. encrypt turns UTF-8 text into Base64 ciphertext, and decrypt reverses this
 * through decryptBytes. Both share the one Cipher and key set up in the constructor.
 */
package com.galsario.fulong;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesCipher {

    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    /**
     * This is re-initialised before each operation, so one instance serves both directions. If
     * construction fails it stays null, and encrypt and decrypt then return null.
     */
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private int keySize;

    public AesCipher(String secretKey, int keySize) {
        this.keySize = keySize;
        try {
            keySpec = deriveKey(secretKey, keySize);
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            logger.error("Failed to get cipher instance\n", e);
        } catch (Exception e) {
            logger.error("Failed to get cipher instance\n", e);
        }
    }

    /**
     * Rounds the length up to whole keySize/8-byte blocks, filling the tail with zero bytes. For
     * example, keySize 128 and 20 input bytes give 32 bytes, and empty input gives an empty array.
     */
    private byte[] padToBlockSize(byte[] data, int keySize) {
        int blockLength = (keySize / 8);
        int len = blockLength * ((data.length + blockLength - 1) / blockLength);
        byte[] paddedData = new byte[len];
        Arrays.fill(paddedData, (byte) 0);
        System.arraycopy(data, 0, paddedData, 0, Math.min(data.length, paddedData.length));

        return paddedData;
    }

    public String decrypt(String in) {
        String result = null;

        try {
            // A null from decryptBytes makes the String constructor throw the NullPointerException
            // caught below, so a failed decryption returns null.
            result = new String(decryptBytes(Base64.decode(in, Base64.NO_WRAP)), "UTF-8");
            // trim strips leading and trailing characters at or below U+0020.
            return result.trim();
        } catch (NullPointerException e) {

        } catch (UnsupportedEncodingException e) {
            logger.warn("Failed to convert plain text", e);
        }

        return result;
    }

    /**
     * Builds a keysize/8-byte key from the password's UTF-8 bytes, padded with zeros or cut to
     * fit. For example, keysize 128 and a 6-byte password give those 6 bytes followed by 10 zeros,
     * and a 20-byte password keeps its first 16.
     */
    public SecretKeySpec deriveKey(String password, int keysize)
            throws UnsupportedEncodingException {
        byte[] base = new byte[keysize / 8];
        Arrays.fill(base, (byte) 0);
        byte[] passwordBytes = password.getBytes("UTF-8");
        System.arraycopy(passwordBytes, 0, base, 0,
                (passwordBytes.length < (keysize / 8) ? passwordBytes.length
                        : (keysize / 8)));
        return new SecretKeySpec(base, "AES");
    }

    public byte[] decryptBytes(byte[] in) {
        try {
            // Sets decrypt mode on the shared cipher. Any failure, such as bad padding from a
            // wrong key, comes back as null.
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(in);
        } catch (Exception e) {

        }
        return null;
    }

    public String encrypt(String in) {
        try
        {
            byte[] rawText = in.getBytes("UTF-8");
            // This is needed each time because decryptBytes may have left the cipher in decrypt
            // mode.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // encrypt the text
            byte[] encryptedData = cipher.doFinal(rawText);
            // NO_WRAP yields one line without newlines, the same flag decrypt decodes with.
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        }
        catch(InvalidKeyException e)
        {
            logger.warn("Cipher init failed, if the specified key can not be used to initialize this cipher instance", e);
        }
        catch(IllegalBlockSizeException e)
        {
            logger.warn("Cipher doFinal failed, if the size of the resulting bytes is not a multiple of the cipher block size", e);
        }
        catch(BadPaddingException e)
        {
            logger.warn("Cipher doFinal failed, if the padding of the data does not match the padding scheme", e);
        }
        catch(IllegalStateException e)
        {
            logger.warn("Cipher doFinal failed, if this cipher instance is not initialized for encryption or decryption", e);
        }
        catch(UnsupportedEncodingException e)
        {
            logger.warn("Failed to encode BASE64", e);
        }
        catch (Exception e)
        {
            logger.warn("Failed to encrypt", e);
        }
        return null;
    }
}

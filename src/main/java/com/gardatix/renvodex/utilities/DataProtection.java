/*
 * Hashes string values with a fixed byte array appended, using the first digest this JVM supports
 * among SHA-256, SHA-1 and MD5, and makes a shortened form for log lines. One digest instance is
 * built at class load and shared by all callers under a lock. hashForLogs calls hash, cuts the
 * result to HashTruncation characters, and adds the plain value only when debug logging is on.
 */
package com.gardatix.renvodex.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataProtection
{
    private static final boolean HashForLogs = true;
    private static final int HashTruncation = 12;


    private static final String TAG = "data.protect";


    //  placeholder: supply the real entropy bytes appended to each value before hashing
    private static final byte[] Entropy = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };


    /**
     * Built once during class initialization; it is null if no candidate is supported, and hash
     * checks for that before use.
     */
    private static final MessageDigest HashAlgorithm = createHashAlgorithm();


    private static MessageDigest createHashAlgorithm()
    {
        MessageDigest algorithm;
        String[] candidate = new String[] { "SHA-256", "SHA-1", "MD5" };

        // Candidates are tried in order, so the first supported one wins; each failure is logged
        // before moving on.
        for (int i = 0; i < candidate.length; i++)
        {
            try
            {
                algorithm = MessageDigest.getInstance(candidate[i]);
                return algorithm;
            }

            catch (NoSuchAlgorithmException e)
            {
                Common.Logging.e(TAG, "hash.algorithm "
                        + " algorithm= " + candidate[i]
                        + "  EXCEPTION  " + e);
                //  try the next candidate ...
            }
        }

        //  no candidate algorithm is available
        return null;
    }


    public static String hash(String value)
    {
        try
        {
            if (Common.isEmpty(value)) return "";

            //  just return the original unhashed value if no algorithm
            if (HashAlgorithm == null) return value;

            byte[] hashInput = Common.Bytes.toBytes(value);
            // The value's bytes come first, then Entropy; e.g. a 5-byte value plus 32 entropy
            // bytes gives a 37-byte buffer.
            byte[] toDigest = new byte[hashInput.length + Entropy.length];
            System.arraycopy(hashInput, 0, toDigest, 0, hashInput.length);
            System.arraycopy(Entropy, 0, toDigest, hashInput.length, Entropy.length);

            byte[] hashOutput;
            // MessageDigest holds internal state while digesting, so the shared instance is locked
            // to keep concurrent calls from mixing inputs.
            synchronized (HashAlgorithm)
            {
                hashOutput = HashAlgorithm.digest(toDigest);
            }
            String hashed = Common.Bytes.toString(hashOutput);
            return hashed;
        }

        catch (Exception e)
        {
            Common.Logging.e(TAG, "hash  EXCEPTION  " + e);
        }

        // Reached only after an exception, so the caller gets the input back.
        return value;
    }


    public static String hashForLogs(String value)
    {
        //  a truncated hash keeps log lines short while an altered value
        //  still presents a different hash

        if (Common.isEmpty(value)) return "";

        String hashForLogs = hash(value);
        int length = hashForLogs.length();

        // A 20-character hash becomes its first 12 characters, while shorter results are kept
        // whole.
        if (length > HashTruncation)
        {
            hashForLogs = hashForLogs.substring(0, HashTruncation);
        }

        String logValue;

        // In debug mode the line reads as the value followed by its short hash in brackets.
        if (Platform.Logging.isDebug())
            logValue = value + " [" + hashForLogs + "]";
        else logValue = hashForLogs;

        return logValue;
    }


}

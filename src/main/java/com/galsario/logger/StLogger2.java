/*
 * Forwards messages tagged with an Android Log priority to the SLF4J logger "ST-M360", mapping
 * VERBOSE to trace and DEBUG, INFO, WARN and ERROR to the matching levels. Any other priority,
 * such as ASSERT, is dropped silently.
 */
package com.galsario.logger;

import android.util.Log;

import androidx.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class StLogger2 {
    private static final Logger sLogger = LoggerFactory.getLogger("ST-M360");

    @Keep
    public static void logWrite(int level, String message) {
        switch (level) {
            case Log.VERBOSE:
                sLogger.trace(message);
                break;
            case Log.DEBUG:
                sLogger.debug(message);
                break;
            case Log.INFO:
                sLogger.info(message);
                break;
            case Log.WARN:
                sLogger.warn(message);
                break;
            case Log.ERROR:
                sLogger.error(message);
                break;
            default:
                break;
        }
    }
}

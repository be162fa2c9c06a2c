/*
 * Integer codes for deserialization, invalid-frame and unknown communication errors.
 */
package com.gardatix.renvodex.utilities.communicationlib

class ErrorCode {
    companion object {
        const val DESERIALIZATION_ERROR: Int = 100
        const val INVALID_FRAME: Int = 200
        const val UNKNOWN_ERROR: Int = 300
    }
}

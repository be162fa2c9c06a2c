/*
 * Two frame kinds, START and CONTINUATION, reported to multiplexer callbacks.
 */
package com.gardatix.renvodex.utilities.communicationlib

enum class FrameType {
    START, CONTINUATION
}

/*
 * Per-channel reassembly mode, passed to the demultiplexer with each received frame.
 */
package com.gardatix.renvodex.utilities.communicationlib

enum class TransportReassembleOption {
    MESSAGE, STREAM
}

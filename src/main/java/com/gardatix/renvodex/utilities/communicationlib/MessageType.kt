/*
 * Message kinds: NONE and JSON_RPC.
 */
package com.gardatix.renvodex.utilities.communicationlib

enum class MessageType {
    NONE,
    JSON_RPC,
}

/*
 * Enumerates two channel kinds, MESSAGE and STREAM, with no extra data.
 */
package app.canvas

enum class ChannelType {
    MESSAGE,
    STREAM
}

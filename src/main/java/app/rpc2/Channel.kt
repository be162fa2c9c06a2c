/*
 * Holds a channel identifier together with its network address and port.
 */
package app.rpc2

data class Channel(
    val channelId: String,
    val address: String,
    val port: Int
)

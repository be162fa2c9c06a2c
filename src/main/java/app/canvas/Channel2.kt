/*
 * Holds a channel's id, address and port; toString labels it Channel.
 */
package app.canvas

data class Channel2 (val channelId: String,val address:String,val port:Int) {
    override fun toString(): String = "Channel(channelId=$channelId, address=$address, port=$port)"
}

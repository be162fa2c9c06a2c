package connection

/** The canvas transport's connection to one receiver. */
interface ConnectionManager {
    fun connect(address: String, port: Int)
    fun disconnect()
    fun isConnected(): Boolean
}

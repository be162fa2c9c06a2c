package transport

import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import com.gardatix.renvodex.utilities.communicationlib.TransportReassembleOption

/** The connection that RPC requests go out on: one channel to the receiver's address and port. */
interface TransportSender {
    fun connect(address: String, port: Int, option: TransportReassembleOption)
    fun send(messageType: Short, data: ByteArray, size: Long)
    fun sendStream(messageType: Short, stream: StreamIo, size: Long)
    fun disconnect()
}

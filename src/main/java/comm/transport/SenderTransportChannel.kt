/*
 * Carries a channel's bytes to a receiver over a TLS WebSocket opened with OkHttp. connect builds
 * a client from SocketConfig's socket factory and trust manager and dials the wss URL. The
 * listener then reports opening, incoming binary frames, closing and failure to the registered
 * callback, tagged with the channel given to connect. The socket is stored only once onOpen fires,
 * so send and disconnect do nothing before then. The callback field is read at each event, so it
 * must be registered before connect for onConnected to be seen.
 */
package comm.transport

import android.content.Context
import android.util.Log
import com.gardatix.renvodex.utilities.communicationlib.Channel
import com.gardatix.renvodex.utilities.communicationlib.TransportChannel
import f6.SocketConfig
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.tls.OkHostnameVerifier
import okio.ByteString

internal class SenderTransportChannel(private val context: Context) : TransportChannel {

    /**
     * Set in onOpen and cleared on failure; every call on it is null-safe.
     */
    private var webSocket: WebSocket? = null
    private var callback: TransportChannel.Callback? = null
    private val tag = SenderTransportChannel::class.java.simpleName

    // Checks that the certificate names the host (the receiver's address) that was dialled.
    private val hostnameVerifier: HostnameVerifier = OkHostnameVerifier

    /**
     * Returns at once; the outcome arrives later through the listener callbacks.
     */
    override fun connect(channel: Channel, address: String, port: Int) {
        openConnection(channel, address, port)
        Logger2.e(tag, "Connect $address port $port")
    }

    override fun disconnect(channel: Channel) {
        // Code 1000 is the WebSocket normal-closure status; completion is reported through
        // onClosed.
        webSocket?.close(1000, "Normal")
        Log.i(tag, "Disconnect!")
    }

    private fun openConnection(channel: Channel, address: String, port: Int) {
        val sslConfig = SocketConfig()
        // A new client is built on every connect; the write timeout is 600 s against 60 s for
        // connect and read.
        val okHttpClient = OkHttpClient.Builder()
            .sslSocketFactory(sslConfig.sslSocketFactory(context), sslConfig.trustManager(context))
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(600, TimeUnit.SECONDS)
            .hostnameVerifier(hostnameVerifier)
            .build()

        val url = buildUrl(address, port)
        Logger2.e(tag, "url $url")
        val request = Request.Builder()
            .url(url)
            .addHeader("Sec-WebSocket-Protocol", "com.gardatix.renvodex.v1")
            .build()

        // Only the binary onMessage is overridden, so text frames from the receiver fall to the
        // listener's empty default and are dropped.
        okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                Logger2.e(tag, "onMessage ::: ByteString")
                Logger2.e(tag, "webSocket ::: $webSocket")
                Logger2.e(tag, "ByteString ::: $ByteString")
                // The length passed is the byte count of the frame.
                callback?.onReceived(channel, bytes.toByteArray(), bytes.toByteArray().size.toLong())
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                this@SenderTransportChannel.webSocket = webSocket
                Logger2.e(tag, "Connection accepted!")
                callback?.onConnected(channel)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Logger2.e(tag, "Closing : $code / $reason")
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Logger2.e(tag, "onClosed $reason")
                callback?.onDisconnected(channel)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Logger2.e(tag, "Error !" + t.message)
                Logger2.e(tag, "Error response ! $response")
                // Clears the field only if it still holds this socket, so a failure of an older
                // connection cannot drop a newer open one.
                if (this@SenderTransportChannel.webSocket === webSocket) {
                    this@SenderTransportChannel.webSocket = null
                }
                callback?.onDisconnected(channel)
            }
        })
    }

    private fun buildUrl(address: String, port: Int): String = "wss://$address:$port"

    private fun parseBytes(bytesString: String): ByteArray {
        return try {
            val str = bytesString.substring(1, bytesString.length - 1)
            val splits = str.split(",")
            val result = ByteArray(splits.size)
            for (i in splits.indices) {
                result[i] = splits[i].trim { it <= ' ' }.toByte()
            }
            result
        } catch (e: Exception) {
            throw RuntimeException("Invalid string representation of ByteArray.")
        }
    }

    override fun listen(address: List<String>, port: Int) {
        Logger2.e(tag, "Listen $port")
    }

    /**
     * Replaces any earlier callback; events after this go to the new one.
     */
    override fun registerCallback(callback: TransportChannel.Callback) {
        this.callback = callback
        Logger2.e(tag, "registerCallback!")
    }

    override fun stopListening() {
        Logger2.e(tag, "StopListening!")
    }

    override fun unregisterCallback() {
        this.callback = null
    }

    override fun send(channel: Channel, data: ByteArray, bytesAvailable: Long) {
        // Sent as a text frame in Arrays.toString form, so bytes 1 and -2 go out as "[1, -2]", not
        // as raw binary.
        webSocket?.send(Arrays.toString(data))
        Logger2.info(tag, "Send Data! ")
    }

    override fun closeAll() {
        Logger2.e(tag, "CloseAll Connection!")
    }
}

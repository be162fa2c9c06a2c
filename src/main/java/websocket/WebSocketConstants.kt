/*
 * Holds fixed values for secure WebSocket connections, reachable through the companion without
 * creating an instance.
 */
package websocket

class WebSocketConstants {
  companion object {
    const val PREFIX_WSS = "wss://"
    const val SSL_PROTOCOL = "TLS"
    /**
     * Standard WebSocket handshake header that names the subprotocol given below.
     */
    const val SUBPROTOCOL_HEADER = "Sec-WebSocket-Protocol"
    const val PROTOCOL_NAME = "com.examplecorp.renvodex.v1"
    const val PROTOCOL_VERSION = "2.0"
    const val FIRST_SEED = 17
    const val SECOND_SEED = 31
  }
}

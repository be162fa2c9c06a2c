package app.rpc2

enum class TransportType {
    MESSAGE,

    /**
     * - Constant signals for push request and transport events
     */
    STREAM
}

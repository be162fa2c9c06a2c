package protocol

/** Message types of the framed transport; JSON carries the JSON-RPC 2.0 text. */
enum class TransportType(private val code: Short) {
    JSON(1);

    fun code(): Short = code
}

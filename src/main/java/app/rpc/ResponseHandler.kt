package app.rpc

/** Turns the reply to one JSON-RPC request (its result as JSON text, or its error) into a call on the consumer. */
interface ResponseHandler {
    fun <T> onResponse(response: T, consumer: ResultConsumer)
    fun onError(code: Int, reason: String, consumer: ResultConsumer)
}

/*
 * Receives replies to the fetch of all canvas users and passes failures on to the consumer after
 * logging their code and reason.
 */
package canvas.requests

import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

class GetAllCanvasUsersHandler: ResponseHandler {
    @JvmField
    val tag = GetAllCanvasUsersHandler::class.java.simpleName
    override fun <T> onResponse(response: T, consumer: ResultConsumer) {
        // The response is only cast; nothing is forwarded to the consumer
        val data = response as String
    }

    override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
        Logger2.e(tag, "Error code $code , Message  $reason")
        consumer.onError(code, reason)
    }

}

package canvas.requests

import logging.Logger2
import handlers.ResponseHandler
import handlers.ResultConsumer

class GetAllCanvasUsersHandler: ResponseHandler {
    @JvmField
    val tag = GetAllCanvasUsersHandler::class.java.simpleName
    override fun <T : Any?> handleResponse(response: T, consumer: ResultConsumer) {
        // The response is only cast; nothing is forwarded to the consumer
        val data = response as String
    }

    override fun handleError(code: Int, reason: String, consumer: ResultConsumer) {
        Logger2.e(tag, "Error code $code , Message  $reason")
        consumer.onError(code, reason)
    }

}

/*
 * Status for one request; being a plain class, equality compares references, not fields.
 */
package app.canvas

class CanvasStatus(
    val requestByUUID: String,
    val requestForUUID: String,
    val transactionID: String,
    val statusCode: String? = null,
    val status: ResponseCode
)

/*
 * Mutable data class describing one canvas control request; only requestForUUID is fixed after
 * construction, and param defaults to null.
 */
package app.canvas

data class CanvasRequest(
    val requestForUUID: String,
    var requestBy: String,
    var transactionID: String,
    var type: ControlAction,
    var param: String? = null
)

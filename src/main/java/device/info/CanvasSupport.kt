/*
 * Mutable data holder for one host's address, name, login requirement, canvas flag and product id.
 */
package device.info

data class CanvasSupport(
    var ipAddress: String,
    var hostName: String,
    var isLoginRequired: Boolean,
    var isCanvasSupport: Boolean,
    var productId: Int
) {
    /**
     * Lists all five fields in declaration order, in the same shape a data class would generate.
     */
    override fun toString(): String {
        return "CanvasSupport(ipAddress=$ipAddress, hostName=$hostName, " +
                "isLoginRequired=$isLoginRequired, isCanvasSupport=$isCanvasSupport, " +
                "productId=$productId)"
    }
}

/*
 * Holds read-only receiver settings (host, identifiers, passcode flag and features) and compares
 * them by value as a data class.
 */
package app.canvas

data class RenvoDexReceiverConfig(
    val hostName: String,
    val uuid: String,
    val systemName: String,
    val passcodeRequired: Boolean,
    val features: List<Feature>
)

/*
 * Pairs a service name with its version string, compared by value.
 */
package device.info

data class RenvoDexServiceVersion(val name: String, val version: String) {
    override fun toString(): String {
        return "RenvoDexServiceVersion(name=$name, version=$version)"
    }
}

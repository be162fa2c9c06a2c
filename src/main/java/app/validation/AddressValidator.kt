package app.validation

/** Tells a typed receiver address apart: a numeric IPv4 address, or a host name. */
class AddressValidator {
    /** Four dot-separated numbers from 0 to 255. */
    fun isNumeric(address: String): Boolean {
        val parts = address.split(".")
        return parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 }
    }

    companion object {
        private val hostName =
            Regex("^(?=.{1,253}$)[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$")

        /** A host name: dot-separated labels of letters, digits and inner hyphens. */
        @JvmStatic
        fun matchesPattern(address: String): Boolean = hostName.matches(address)
    }
}

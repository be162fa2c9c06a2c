/*
 * Bundles a feature with one key/value pair, both kept as strings.
 */
package app.canvas

data class CommandParameters(
    val featuresType: Feature,
    val key: String,
    val value: String
)

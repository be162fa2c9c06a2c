/*
 * Records a feature with a string key and an optional parameter defaulting to null.
 */
package app.canvas

data class FeatureState(
    val featureType: Feature,
    val featureKey: String,
    val featureParam: String? = null
)

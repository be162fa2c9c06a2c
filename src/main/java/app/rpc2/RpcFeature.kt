/*
 * Pairs a FeatureType with an API version, read from PascalCase JSON keys.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcFeature(
    @SerializedName("Type")
    val type: FeatureType,
    @SerializedName("ApiVersion")
    val apiVersion: Int
)

/*
 * Holds an RpcFeature under the JSON key FeatureType, a key string, and an optional parameter.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcFeatureState(
    @SerializedName("FeatureType")
    val featureType: RpcFeature,
    @SerializedName("FeatureKey")
    val featureKey: String,
    @SerializedName("FeatureParam")
    val featureParam: String? = null
)

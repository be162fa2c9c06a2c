package app.rpc2

import com.google.gson.annotations.SerializedName

data class CommandParameters(
    @SerializedName("featuresType") val featuresType: RpcFeature,
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String
)

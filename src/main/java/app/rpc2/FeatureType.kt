/*
 * Names the kinds of feature that an RpcFeature can carry as its type.
 */
package app.rpc2

enum class FeatureType {
    Uninitialized, Connection, Streaming, Rename, Moderation, Move, Mute, Supplemental
}

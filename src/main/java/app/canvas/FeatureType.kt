/*
 * Enumerates eight feature categories, starting with Uninitialized and ending with Supplemental.
 */
package app.canvas

enum class FeatureType {
    Uninitialized,
    Connection,
    Streaming,
    Rename,
    Moderation,
    Move,
    Mute,
    Supplemental

}

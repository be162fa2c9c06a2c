/*
 * Marks one ControlAction2 as supported or not and, separately, as enabled or not.
 */
package app.canvas

data class SourceCapability(
    val capability: ControlAction2,
    val isEnabled: Boolean,
    val isSupported: Boolean
)

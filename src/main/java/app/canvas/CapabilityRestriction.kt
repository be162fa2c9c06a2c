/*
 * Ties one SessionControlCapability to two user lists: users it is disabled for and users it is
 * unsupported for.
 */
package app.canvas

class CapabilityRestriction(
    val capability: SessionControlCapability,
    val disabledForUsers: List<User>,
    val notSupportedForUsers: List<User>
)

/*
 * Capability names used by CapabilityStatus; Gson maps JSON strings to them by constant name.
 */
package app.rpc2

enum class SessionCapability {
    Swap,
    MuteAll,
    DockAll,
    SessionControlAllowed,
    DisconnectAll
}

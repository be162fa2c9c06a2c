package app.canvas

/**
 * Enumerates policies for handling new connection requests
 */
enum class ApprovalPolicy {
    Uninitialized, // State before controller is started
    AutoApprove, // Device should always approve incoming connections
    AskMe, // Device should has human approve/deny connection requests
    AutoDeny // Device should always deny incoming connections
}

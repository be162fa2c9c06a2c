/*
 * Four approval policies, with Uninitialized declared first, ahead of any chosen mode.
 */
package app.rpc2

enum class ApprovalPolicy {
    Uninitialized,
    AutoApprove,
    AskMe,
    AutoDeny
}

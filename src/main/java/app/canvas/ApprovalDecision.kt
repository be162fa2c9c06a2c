/*
 * Two possible answers to an approval: approve or reject.
 */
package app.canvas

enum class ApprovalDecision {
    Approve,
    Reject
}

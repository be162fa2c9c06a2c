/*
 * Lists the two decisions, Approve or Reject, that an approval can take.
 */
package app.rpc2

enum class ApprovalDecision {
    Approve,
    Reject
}

/*
 * Approval status of a request: requested, rejected, or none.
 */
package app.canvas

enum class ApprovalState {
    Requested,
    Rejected,
    None
}

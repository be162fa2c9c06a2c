/*
 * Enumerates moderation request states: Uninitialized, requested, Accepted, Rejected or Error.
 */
package app.canvas

enum class ModerationRequestState {
    Uninitialized,
    RequestModeration,
    Accepted,
    Rejected,
    Error

}

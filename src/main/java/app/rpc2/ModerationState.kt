/*
 * Moderation request states, from RequestModeration to Accepted, Rejected or Error.
 */
package app.rpc2

enum class ModerationState {
    Uninitialized, RequestModeration, Accepted, Rejected, Error
}

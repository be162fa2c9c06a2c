/*
 * Result categories of a request, from success to specific failure causes.
 */
package app.canvas

enum class ResponseCode {
    Uninitialized,
    Success,
    UnexpectedError,
    InternalError,
    NotImplemented,
    AuthenticationFailed,
    Rejected,
    TimeOut
}

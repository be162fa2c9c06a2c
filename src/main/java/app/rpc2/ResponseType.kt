package app.rpc2

/**
 * Result type of a request, before callback to client.
 */
public enum class ResponseType {
    /**
     * - The operation has not been executed yet.
     */
    Uninitialized,

    /**
     * - Operation has been fully executed. No errors.
     */
    Success,

    /**
     * - Operation failed and it is caused by an unexpected error occurs.
     */
    UnexpectedError,

    /**
     * - Receiver state is invalid
     */
    InternalError,

    /**
     * - The operation is not supported
     */
    NotImplemented,

    /**
     * - The operation is not authenticated
     */
    AuthenticationFailed,

    /**
     * - The operation is rejected
     */
    Rejected,

    /**
     * - The operation has not completed within the allowed time,
     */
    TimeOut
}

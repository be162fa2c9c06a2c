/*
 * Turns an error code name into a user-facing message. Any string that matches no listed code
 * comes back unchanged.
 */
package app.rpc2

/**
 * Matching is against enum names, so input must spell the code exactly, like E1003; e1003 or
 * unknown text falls through and is returned as given.
 */
fun getErrorDescription(responseType: String): String {
    // Starting from the input is what lets unmatched strings, including E1020, pass through
    // unchanged.
    var description = responseType
    // Each code appears in only one branch, so the order of checks does not change the result.
    if (responseType == ErrorCode.E1002.name) {
        description = "Receiver internal error.Please again try."
    } else if (responseType == ErrorCode.E1003.name) {
        description = "Receiver not ready.Please try again."
    } else if (responseType == ErrorCode.E1004.name) {
        description = "Receiver is busy.Please wait and retry."
    } else if (responseType == ErrorCode.E1008.name) {
        description = "This operation is not supported."
    } else if (responseType == ErrorCode.E1012.name) {
        description = "User doesn’t exist."
    } else if (responseType == ErrorCode.E1013.name) {
        description = "Operation timed-out.Please try again."
    } else if (responseType == ErrorCode.E1014.name) {
        description = "No network detect.Please connect to network."
    } else if (responseType == ErrorCode.E1015.name) {
        description = "The device is not available.Please recheck device address."
    } else if (responseType == ErrorCode.E1016.name) {
        description = "Projection failed because the screen position is occupied by other presenters.Please try later"
    } else if ((responseType == ErrorCode.E1000.name ||
            responseType == ErrorCode.E1001.name ||
            responseType == ErrorCode.E1005.name ||
            responseType == ErrorCode.E1006.name ||
            responseType == ErrorCode.E1007.name ||
            responseType == ErrorCode.E1009.name ||
            responseType == ErrorCode.E1010.name ||
            responseType == ErrorCode.E1011.name ||
            responseType == ErrorCode.E1017.name ||
            responseType == ErrorCode.E1018.name ||
            responseType == ErrorCode.E1019.name) &&
            responseType != ErrorCode.E1020.name) {
        // Eleven codes share this generic text; for example, E1017 gives Unexpected Error.
        description = "Unexpected Error"
    }
    return description
}

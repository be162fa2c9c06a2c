package app.rpc2

/** The status codes a receiver's canvas service answers with (StatusCode). */
enum class ErrorCode {
    E1000, E1001, E1002, E1003, E1004, E1005, E1006, E1007, E1008, E1009, E1010,
    E1011, E1012, E1013, E1014, E1015, E1016, E1017, E1018, E1019, E1020
}

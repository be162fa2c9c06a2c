package app.rpc2

// [User state] Property and methods - MuteState
enum class MuteState {
    Uninitialized,   /// Default, canvas object is just created or deregistered.
    Mute,            /// Canvas user's state are muted by user.
    UnMute,          /// Canvas user's state are UnMuted by user.
    Error            /// Error occurred when calling function of canvas object.
}

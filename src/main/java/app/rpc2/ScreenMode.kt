/*
 * Two screen modes: full screen or not full screen.
 */
package app.rpc2

enum class ScreenMode {
    FullScreen,
    NotFullScreen
}

/*
 * Two-valued flag telling whether the screen is in full-screen mode.
 */
package app.canvas

enum class ScreenMode {
    FullScreen, NotFullScreen
}

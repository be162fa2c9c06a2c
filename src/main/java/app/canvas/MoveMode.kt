/*
 * Enumerates seven move modes, from Uninitialized through edge moves and full view to Error.
 */
package app.canvas

enum class MoveMode {
    Uninitialized,
    MoveTopX,
    MoveTopY,
    MoveBottomX,
    MoveBottomY,
    MoveFullView,
    Error
}

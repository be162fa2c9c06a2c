/*
 * Move states for top and bottom X and Y, full view and Error.
 */
package app.rpc2

enum class MoveState {
    Uninitialized, MoveTopX, MoveTopY, MoveBottomX, MoveBottomY, MoveFullView, Error
}

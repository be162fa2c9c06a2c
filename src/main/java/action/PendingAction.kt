package action

/** Work held back until the screen is in front again. */
interface PendingAction {
    fun execute()
}

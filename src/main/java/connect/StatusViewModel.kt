package connect

/** What an empty device list shows: an icon, a title and a line of text. */
interface StatusViewModel {
    val iconResId: Int
    val titleResId: Int
    val textResId: Int
}

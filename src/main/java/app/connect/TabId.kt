package app.connect

/** A device tab: its number is the DeviceFragment type it shows (discovered, recent, favourites). */
data class TabId private constructor(val value: Int) {
    companion object {
        @JvmStatic
        fun of(value: Int) = TabId(value)
    }
}

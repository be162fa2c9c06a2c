package source

/** Where the canvas transport's settings come from. */
interface ConfigSource {
    val channelId: String
}

package source

class ConfigSourceImpl : ConfigSource {
    override val channelId: String = "canvas"
}

package config

import com.gardatix.renvodex.utilities.communicationlib.Channel
import source.ConfigSource

class ConfigProviderImpl(private val configSource: ConfigSource) : ConfigProvider {
    override fun channel(address: String, port: Int) = Channel(configSource.channelId, address, port)
}

package config

import com.gardatix.renvodex.utilities.communicationlib.Channel

/** Gives the transport the channel to open for a receiver's address and port. */
interface ConfigProvider {
    fun channel(address: String, port: Int): Channel
}

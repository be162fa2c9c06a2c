package connection

import adapter.TransportLayerAdapter
import com.gardatix.renvodex.utilities.communicationlib.TransportReassembleOption
import config.ConfigProvider

class ConnectionManagerImpl(
    private val configProvider: ConfigProvider,
    private val transportLayerAdapter: TransportLayerAdapter
) : ConnectionManager {
    override fun connect(address: String, port: Int) =
        transportLayerAdapter.connect(address, port, TransportReassembleOption.MESSAGE)

    override fun disconnect() = transportLayerAdapter.disconnect()

    override fun isConnected() = transportLayerAdapter.isConnected()
}

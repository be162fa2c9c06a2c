package app.searchreceiver

import app.display.RenvoDexSenderUseCase
import app.canvas.session.CanvasUseCase
import app.prefs.AppLogger
import logging.Logger2
import app.connect.DeviceViewModel
import app.device.db.DeviceDao
import app.sender.events.DataSourceHandlers
import app.validation.AddressValidator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import receiver.DeviceInfo2
import java.net.InetAddress

/**
 * SearchReceiverViewModel is a DeviceViewModel extension that resolves and
 * validates receiver host names and IP addresses.
 */
internal class SearchReceiverViewModel(
    renvoDexSenderUseCase: RenvoDexSenderUseCase,
    eventSource: DataSourceHandlers,
    CanvasUseCase: CanvasUseCase,
    deviceDao: DeviceDao,
    sharedPreference: AppLogger
    ) : DeviceViewModel(
    renvoDexSenderUseCase,
    eventSource,
    CanvasUseCase,
    deviceDao,
    sharedPreference
) {
    private val addressChecker = AddressValidator()

    /**
     * A function designed to retrieve the resolved IP address
     * corresponding to the provided IP address or hostname.
     *
     * @param hostName The IP address or hostname to be resolved.
     * @return The resolved IP address, or null if it could not be resolved.
     */
    suspend fun getIPAddressByHostname(hostName: String): String? {
        return try {
            withContext(Dispatchers.IO) {
                var ipAddress: String? = null
                try {
                    ipAddress = InetAddress.getByName(hostName).hostAddress
                } catch (e: Exception) {
                    Logger2.i(
                        CoroutineScope::class.java.simpleName,
                        "Unable to resolve Hostname for $hostName: ${e.message}"
                    )
                }
                ipAddress
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.i(
                SearchReceiverViewModel::class.java.simpleName,
                "Failed to launch coroutine: ${e.message}"
            )
            null
        }
    }

    /**
     * Checks whether the provided string is a valid hostname.
     *
     * @param address The address to be checked.
     * @return true if the address is the matching hostname; otherwise, false.
     */
    fun isValidHostname(address: String): Boolean {

        Logger2.e(SearchReceiverViewModel::class.java.simpleName, "Method isValidHostname ")
        // Check if it's an IP address
        if (isValidIpAddress(address)) {
            Logger2.e(SearchReceiverViewModel::class.java.simpleName, "Is Valid IPAddress -> $address")
            return true
        }

        // Check if it matches a hostname pattern
        if (!isNumericAddress(address) && AddressValidator.matchesPattern(address)) {
            Logger2.e(SearchReceiverViewModel::class.java.simpleName, "Is Valid hostName -> $address")
            return true
        }

        Logger2.i(SearchReceiverViewModel::class.java.simpleName, "Is InValid hostName -> $address")
        return false
    }

    /**
     * Checks if the device list contains an element with the provided hostname.
     *
     * @param hostName The hostname to be compared in the device list.
     * @return The first matching device if the hostname exists in the list or null if it doesn't.
     */
    suspend fun checkHostnameInDevicelist(hostName: String): DeviceInfo2? {
        var hostNameForValidation = hostName
        if (hostName.contains(".com")) {
            hostNameForValidation = hostName.split(".").first()
            Logger2.e(
                SearchReceiverViewModel::class.java.simpleName,
                "HostName after splitting : -> $hostNameForValidation"
            )
        }
        stopConnecting()
        val dataSourceLive = getDiscoveryList().firstOrNull()
        // Iterate through the device list and check if any dataSource.hostName contains the provided hostName
        // Return the first matching DataSource found
        return dataSourceLive?.firstOrNull { dataSource ->
            dataSource.hostName.contains(hostNameForValidation)
        }
    }

    /**
     * Checks whether the provided string is a valid IP address.
     *
     * @param address The address to be validated.
     * @return true if the address is a valid IP address; otherwise, false.
     */
    fun isValidIpAddress(address: String): Boolean {
        return isNumericAddress(address) || AddressValidator.matchesPattern(address)
    }

    /**
     * Checks whether the provided string is a numeric address.
     *
     * @param address The address to be validated.
     * @return true if the address is a numeric address; otherwise, false.
     */
    fun isNumericAddress(address: String): Boolean {
        return addressChecker.isNumeric(address)
    }


}

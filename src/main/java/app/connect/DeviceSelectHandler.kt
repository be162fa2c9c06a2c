/*
 * Hides the progress indicator on each receiver event, whatever receiverInfo holds, including
 * null.
 */
package app.connect

import receiver.ConnectedReceiverInfo

class DeviceSelectHandler(private val deviceShare: DeviceShare) : (ConnectedReceiverInfo?) -> Unit {
    override fun invoke(receiverInfo: ConnectedReceiverInfo?) {
        deviceShare.hideProgress()
    }
}

/*
 * Forwards each ConnectedReceiverInfo from the onConnected collector, null included, to the
 * fragment's onItemSelected.
 */
package app.searchreceiver

import receiver.ConnectedReceiverInfo

internal class ItemSelectionHandler(
    private val fragment: SearchReceiverFragment
) : (ConnectedReceiverInfo?) -> Unit {

    override fun invoke(item: ConnectedReceiverInfo?) {
        fragment.onItemSelected(item)
    }
}

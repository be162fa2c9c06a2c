package app.searchreceiver

import receiver.ConnectedReceiverInfo

internal class SearchReceiverFragment : DefaultSenderFragment() {

    internal val viewModel: SearchReceiverViewModel by lazy(SearchReceiverViewModelProvider(this, null, null))

    internal lateinit var hostName: String

    internal fun onItemSelected(item: ConnectedReceiverInfo?) {
        item?.let { onSelected(it) }
    }
}

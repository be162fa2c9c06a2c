package app.connect

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DeviceCardBinding
import app.databinding.StatusTextBinding
import receiver.DeviceInfo2

/** A device list: one card per receiver, or the tab's empty state while there is none. */
class DeviceListAdapter(
    private val devices: ArrayList<DeviceInfo2>,
    private var placeholder: TypeConfig,
    private val callbacks: DeviceActionCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class DeviceHolder(val binding: DeviceCardBinding) : RecyclerView.ViewHolder(binding.root)
    class EmptyHolder(val binding: StatusTextBinding) : RecyclerView.ViewHolder(binding.root)

    fun submit(list: List<DeviceInfo2>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }

    fun submitPlaceholder(config: TypeConfig) {
        placeholder = config
        submit(emptyList())
    }

    override fun getItemCount(): Int = if (devices.isEmpty()) 1 else devices.size

    override fun getItemViewType(position: Int): Int = if (devices.isEmpty()) EMPTY else DEVICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == EMPTY) EmptyHolder(StatusTextBinding.inflate(inflater, parent, false))
        else DeviceHolder(DeviceCardBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> {
                holder.binding.setViewModel(placeholder)
                holder.binding.executePendingBindings()
            }
            is DeviceHolder -> {
                val device = devices[position]
                holder.binding.setDevice(device)
                holder.binding.executePendingBindings()
                holder.binding.actionButton.setOnClickListener { callbacks.onConnectClick(device) }
                holder.binding.iconView.setOnClickListener {
                    if (device.isFavorite) callbacks.onUnfavoriteClick(device) else callbacks.onFavoriteClick(device)
                }
            }
        }
    }

    private companion object {
        const val DEVICE = 0
        const val EMPTY = 1
    }
}

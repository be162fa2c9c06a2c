package app.connect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.databinding.FragmentDeviceBinding
import java.util.UUID

class DeviceFragment : AppBaseFragment() {

    private lateinit var connectFragmentBinding: FragmentDeviceBinding

    val currentDisplayedUuid: String by lazy {
        UUID.randomUUID().toString()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        connectFragmentBinding = FragmentDeviceBinding.inflate(inflater, container, false)
        return connectFragmentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}

/*
 * Declares a Koin module that registers one shared instance per type for the transport, config,
 * connection, session, canvas and RenvoDex pieces. Dependencies flow from config into the
 * transport adapter, then into the connection manager, which the session types consume. Koin
 * builds each singleton on its first lookup, so the declaration order inside the block does not
 * constrain construction.
 */
package app.di

import android.content.Context
import com.gardatix.renvodex.sender.RenvoDexSender
import com.gardatix.renvodex.utilities.communicationlib.TransportChannel
import com.gardatix.renvodex.utilities.communicationlib.TransportLayer
import app.renvodex.RenvoDexManager
import app.renvodex.RenvoDexPresenter
import app.renvodex.RenvoDexStatusHelper
import app.transport.IRPCRenvoDexCanvas
import app.transport.RenvoDexCanvasController
import comm.transport.SenderTransportChannel
import adapter.TransportLayerAdapter
import adapter.TransportLayerAdapterImpl
import source.ConfigSource
import source.ConfigSourceImpl
import config.ConfigProvider
import config.ConfigProviderImpl
import connection.ConnectionManager
import connection.ConnectionManagerImpl
import session.SessionHandler
import session.SessionMonitor
import sessionimpl.SessionHandlerImpl
import sessionimpl.SessionMonitorImpl
import org.koin.dsl.module

val renvoDexModule = module {
    // Transport
    single<TransportChannel> { SenderTransportChannel(get<Context>()) }
    single<TransportLayerAdapter> {
        TransportLayerAdapterImpl(
            get<TransportLayer>(),
            get<ConfigProvider>()
        )
    }

    // Config
    single<ConfigSource> { ConfigSourceImpl() }
    single<ConfigProvider> { ConfigProviderImpl(get<ConfigSource>()) }

    // Connection management
    single<ConnectionManager> {
        // Receives the same ConfigProvider singleton as the adapter, so both see one
        // configuration.
        ConnectionManagerImpl(get<ConfigProvider>(), get<TransportLayerAdapter>())
    }

    // Session
    single<SessionHandler> { SessionHandlerImpl(get<ConnectionManager>()) }
    // Handler and monitor share one ConnectionManager instance.
    single<SessionMonitor> { SessionMonitorImpl(get<ConnectionManager>()) }

    // Canvas client
    single { RenvoDexCanvasController(get<TransportLayerAdapter>()) }
    // Aliases the controller singleton, so injecting either type yields the same object rather
    // than a second controller.
    single<IRPCRenvoDexCanvas> { get<RenvoDexCanvasController>() }

    // RenvoDex
    single<RenvoDexManager> { RenvoDexManager() }
    single<RenvoDexPresenter> { RenvoDexPresenter() }
    single<RenvoDexStatusHelper> { RenvoDexStatusHelper() }

    // The sender is a library singleton
    single<RenvoDexSender> { RenvoDexSender.instance() }
}

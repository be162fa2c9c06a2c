package app.di

import com.gardatix.renvodex.sender.RenvoDexSender
import app.renvodex.RenvoDexManager
import app.renvodex.RenvoDexPresenter
import app.renvodex.RenvoDexStatusHelper
import org.koin.dsl.module

val renvoDexModule = module {
    // Transport (SenderTransportChannel, TransportLayerAdapter), config, connection management and
    // session (SessionHandler, SessionMonitor) are the canvas client's and come with it.

    // RenvoDex
    single<RenvoDexManager> { RenvoDexManager() }
    single<RenvoDexPresenter> { RenvoDexPresenter() }
    single<RenvoDexStatusHelper> { RenvoDexStatusHelper() }

    // The sender is a library singleton
    single<RenvoDexSender> { RenvoDexSender.instance() }
}

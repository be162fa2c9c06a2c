/*
 * Registers the communication parts with Koin as singletons, so every request for TransportLayer
 * gets one TransportLayerImpl built on the shared TransportFramingImpl, SimpleMultiplexer and
 * SimpleDemultiplexer. Definitions are resolved lazily on request, so their order here does not
 * matter, and TransportFramingImpl needs a TransportChannel that the same Koin container can
 * resolve.
 */
package com.gardatix.renvodex.utilities.di

import com.gardatix.renvodex.utilities.communicationlib.Demultiplexer
import com.gardatix.renvodex.utilities.communicationlib.Multiplexer
import com.gardatix.renvodex.utilities.communicationlib.SimpleDemultiplexer
import com.gardatix.renvodex.utilities.communicationlib.SimpleMultiplexer
import com.gardatix.renvodex.utilities.communicationlib.TransportChannel
import com.gardatix.renvodex.utilities.communicationlib.TransportFraming
import com.gardatix.renvodex.utilities.communicationlib.TransportFramingImpl
import com.gardatix.renvodex.utilities.communicationlib.TransportLayer
import com.gardatix.renvodex.utilities.communicationlib.TransportLayerImpl

import org.koin.dsl.module

val utilitiesModule = module {
    single<TransportFraming> { TransportFramingImpl(get<TransportChannel>()) }
    single<TransportLayer> { TransportLayerImpl(transportFraming = get(), multiplexer = get(), demultiplexer = get()) }
    single<Multiplexer> { SimpleMultiplexer() }
    single<Demultiplexer> { SimpleDemultiplexer() }
}

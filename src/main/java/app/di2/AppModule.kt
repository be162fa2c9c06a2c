/*
 * Koin module that binds the device database, sender, status, display, session, connection, event
 * and canvas layers as singletons behind their interfaces. Each definition pulls its constructor
 * arguments with get(), so instances are created on first request and declaration order does not
 * matter.
 */
package app.di2

import android.app.Application
import androidx.room.Room
import app.renvodex.canvas.CanvasDataSourceImpl
import app.renvodex.canvas.DeviceRepository
import app.canvas.session.RenvoDexRepositoryImpl
import app.canvas.session.CanvasUseCase
import app.connection.ConnectionRepository
import app.connection.ConnectionRepositoryImpl
import app.device.db.DeviceDao
import app.display.RenvoDexSenderUseCase
import app.display.DisplayRepositoryImpl
import app.sender.events.DataSourceHandlers
import app.sender.events.EventSourceImpl
import app.sender.events.SenderDataSource
import app.sender.events.SenderDataSourceImpl
import app.session.SessionRepository
import app.session.SessionRepositoryImpl
import app.renvodex.sender.StatusRepository
import app.renvodex.sender.StatusRepositoryImpl
import com.gardatix.airmedialib.db.DeviceDataBase
import org.koin.dsl.module

val appModule = module {
    // The Room database file is devices.db, and registering MIGRATION_1_2 lets an existing
    // version-1 file be upgraded in place.
    single<DeviceDataBase> {
        Room.databaseBuilder(
            get<Application>(),
            DeviceDataBase::class.java,
            "devices.db"
        ).addMigrations(DeviceDataBase.MIGRATION_1_2).build()
    }
    // The DAO comes from the single database instance, so every DAO user shares one database.
    single<DeviceDao> {
        get<DeviceDataBase>().deviceDao()
    }
    single<SenderDataSource> {
        SenderDataSourceImpl(
            renvoDexManager = get(),
            renvoDexServiceStates = get()
        )
    }

    // StatusRepository wraps the SenderDataSource singleton above, and the display use case below
    // in turn consumes this StatusRepository.
    single<StatusRepository> {
        StatusRepositoryImpl(
            renvoDexSenderDataSource = get()
        )
    }

    single<RenvoDexSenderUseCase> {
        DisplayRepositoryImpl(
            statusRepository = get(),
            context = get()
        )
    }

    single<SessionRepository> {
        SessionRepositoryImpl(
            logger = get()
        )
    }

    // Connection handling reuses the same SessionRepository singleton rather than creating its
    // own.
    single<ConnectionRepository> {
        ConnectionRepositoryImpl(
            sessionRepository = get()
        )
    }

    single<DataSourceHandlers> {
        EventSourceImpl(
            renvoDexManager = get()
        )
    }

    single<DeviceRepository> {
        CanvasDataSourceImpl(
            iRPCRenvoDexCanvas = get(),
            renvoDexCanvasController = get(),
            deviceUtil = get()
        )
    }

    // The explicit type argument resolves to the CanvasDataSourceImpl singleton bound as
    // DeviceRepository above.
    single<CanvasUseCase> {
        RenvoDexRepositoryImpl(
            canvasDataSource = get<DeviceRepository>(),
            context = get(),
            configurationUseCase = get()
        )
    }

}

package di2

import app.prefs.AppLogger
import common.CacheManager
import app.device.DeviceStateMachine
import org.koin.dsl.module

/** Koin DI setup for the application */
val appModule = module {
  /** Provide cache manager */
  single { CacheManager(get(), get()) }
  /** Provide app logger */
  single { AppLogger(get()) }
  /** Provide what this device tells receivers about itself */
  single { DeviceStateMachine(get(), get()) }
}

package di2

import app.prefs.AppLogger
import common.CacheManager
import org.koin.dsl.module

/** Koin DI setup for the application */
val appModule = module {
  /** Provide cache manager */
  single { CacheManager(get(), get()) }
  /** Provide app logger */
  single { AppLogger(get()) }
}

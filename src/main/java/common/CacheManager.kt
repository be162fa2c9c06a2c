package common

import android.content.Context
import app.prefs.AppLogger

/** The app's cache, shared through Koin with the preferences store beside it. */
class CacheManager(val context: Context, val preferences: AppLogger)

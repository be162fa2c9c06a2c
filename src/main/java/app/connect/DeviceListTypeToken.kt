/*
 * Carries the generic List<DeviceInfo2> type so Gson can deserialize lists.
 */
package app.connect

import com.google.gson.reflect.TypeToken
import receiver.DeviceInfo2

class DeviceListTypeToken: TypeToken<List<DeviceInfo2>>()

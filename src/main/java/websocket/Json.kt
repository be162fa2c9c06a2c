package websocket

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/** Extension method to parse a string content into an object type T */
inline fun <reified T> String.fromJson(): T? {
  return try {
    val type = object : TypeToken<T>() {}.type
    Gson().fromJson<T>(this, type)
  } catch (e: JsonParseException) {
    null
  }
}

/** Extension method to -> convert the object to a json string */
fun Any?.toJson(): String {
  return Gson().toJson(this)
}

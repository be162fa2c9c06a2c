/*
 * Gives Gson the unmute reply type; its constructor is limited to this module.
 */
package canvas.requests

import app.rpc2.CanvasUserResponse
import com.google.gson.reflect.TypeToken

class UnMutePresentationResponseToken internal constructor(): TypeToken<CanvasUserResponse>()

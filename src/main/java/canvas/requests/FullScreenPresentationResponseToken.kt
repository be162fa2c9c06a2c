/*
 * Gives Gson the CanvasUserResponse type for parsing full-screen replies.
 */
package canvas.requests

import app.rpc2.CanvasUserResponse
import com.google.gson.reflect.TypeToken

internal class FullScreenPresentationResponseToken: TypeToken<CanvasUserResponse>()

/*
 * Request body that carries one canvas user under the key canvasUserInfo.
 */
package canvas.requests

import app.rpc2.RpcCanvasUser as CanvasUser
import com.google.gson.annotations.SerializedName

class CanvasUserInfoBody(@SerializedName("canvasUserInfo") val rpcCanvasUserInfo: CanvasUser)

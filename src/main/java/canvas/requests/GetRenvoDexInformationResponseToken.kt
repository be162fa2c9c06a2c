/*
 * Gives Gson the ReceiverConfig type for parsing RenvoDex information replies.
 */
package canvas.requests

import app.rpc2.ReceiverConfig
import com.google.gson.reflect.TypeToken

internal class GetRenvoDexInformationResponseToken: TypeToken<ReceiverConfig>()

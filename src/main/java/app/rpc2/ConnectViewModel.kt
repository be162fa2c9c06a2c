/*
 * Builds a JsonRpcRequest from the arguments and returns its toJson string.
 */
package app.rpc2

import websocket.toJson

fun <T> requestWithParams(id: Int, jsonrpc: String, method: String, params: T): String {
    return JsonRpcRequest(
        id = id,
        jsonrpc = jsonrpc,
        method = method,
        params = params
    ).toJson()
}

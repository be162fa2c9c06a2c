/*
 * Converts transactions between JSON text and TransactionModel: building uses org.json, parsing
 * uses Gson, and parse failures yield null.
 */
package app.canvas

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import logging.Logger2

/**
 * Writes the two fields under the same key names Gson reads back, so the output parses into a
 * TransactionModel.
 */
fun getTransactionJson(transactionId: String, message: String): String {
    var transactionJson = JSONObject()
    transactionJson.put("transactionId", transactionId)
    transactionJson.put("message", message)
    return transactionJson.toString()
}

fun getTransactionModel(jsonString: String): TransactionModel? {
    return try {
        val gson = Gson()
        var result: TransactionModel? = null
        try {
            result =
                gson.fromJson(jsonString, object : TypeToken<TransactionModel>() {}.type)
        } catch (e: JsonParseException) {
            // malformed JSON leaves the result null
        }

        // Logged at error level on every call; result stays null when parsing failed.
        Logger2.e("getTransactionModel", "result -> $result")
        result
    } catch (e: Exception) {
        Logger2.e("getTransactionModel", "Exception -> ${e.message}")
        return null
    }


}

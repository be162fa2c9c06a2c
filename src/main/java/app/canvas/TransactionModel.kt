/*
 * Pairs a transaction id with its message text, as built and parsed by the transaction JSON
 * helpers.
 */
package app.canvas

data class TransactionModel(val transactionId: String, val message: String)

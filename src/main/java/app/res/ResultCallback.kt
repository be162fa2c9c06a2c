/*
 * Reports either a typed result or an error's source, code and message.
 */
package app.res

interface ResultCallback<T> {
    fun onComplete(result: T)
    fun onError(source: String, code: Int, message: String)
}

/*
 * Plain exception carrying only a message, built on Throwable.
 */
package errors

class AppException(s: String) : Throwable(s)

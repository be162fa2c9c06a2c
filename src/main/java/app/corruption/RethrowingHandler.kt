/*
 * Handler that never supplies replacement data; the exception always propagates out of
 * produceNewData.
 */
package app.corruption

/**
 * Rethrows the [CorruptionException].
 */
class RethrowingHandler<T>: CorruptionHandler<T> {
    override suspend fun produceNewData(ex: CorruptionException): T? {
        throw ex
    }
}

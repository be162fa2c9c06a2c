package app.corruption

/**
 *  Calls a block to produce new data from the [CorruptionException].
 */
class ProducingHandler<T>(val produceNewData: (CorruptionException) -> T): CorruptionHandler<T> {
    override suspend fun produceNewData(ex: CorruptionException): T? {
        return produceNewData.invoke(ex)
    }
}

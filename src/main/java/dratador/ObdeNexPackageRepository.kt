/*
 * Declares a suspending contract for loading package responses, as a list or by id, plus clearing
 * and checking the cache.
 */
package dratador

import com.linecorp.caldanor.network.response.ObdeNexPackageResponse

interface ObdeNexPackageRepository {
    suspend fun getObdeNexPackages(fetchRemoteData: Boolean = false): Result<List<ObdeNexPackageResponse>>
    suspend fun getObdeNexPackage(id: Long): GetObdeNexPackageResult
    fun clearCache()
    fun isCacheStale(): Boolean
}

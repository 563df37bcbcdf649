package dratador

import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.network.response.ObdeNexPackageDetailResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import logging.Logger2
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

internal class DefaultObdeNexPackageRepository(
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
) : ObdeNexPackageRepository {
    private var cachedPackages: List<ObdeNexPackageResponse>? = null
    private var cachedAt: Long = 0

    // Fetches the list of deco frame packages from the remote service and updates the in-memory cache
    // on success, logging any failure, and returns the result wrapped in a Result type
    private suspend fun fetchAndCacheObdeNexPackages(): Result<List<ObdeNexPackageResponse>> =
        (
            try {
                Result.success(suspendableCaldaNorService.getObdeNexPackages())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        ).also { result ->
            if (result.isSuccess) {
                // A failed fetch leaves the previous list and timestamp in place.
                cachedPackages = result.getOrNull()
                cachedAt = System.currentTimeMillis()
            }
            result.exceptionOrNull()?.let {
                Logger2.e(it)
            }
        }

    // Check availability of a deco frame package based on its availableFrom and availableUntil timestamps
    // returns true if the current time is within the availability window
    private fun isAvailable(obdeNexPackage: ObdeNexPackageResponse): Boolean {
        val now = Iso8601DateTime.now
        // A missing bound defaults to now, so it never excludes the package; both ends are
        // inclusive.
        val from = obdeNexPackage.availableFrom ?: now
        val until = obdeNexPackage.availableUntil ?: now

        return now >= from && now <= until
    }

    // Maps a deco frame package detail response to a ObdeNexPackageDetail object
    private fun toObdeNexPackageDetail(obdeNexPackage: ObdeNexPackageDetailResponse) =
        ObdeNexPackageDetail(
            id = obdeNexPackage.id,
            labels = obdeNexPackage.labels,
            isNew = obdeNexPackage.isNew,
            previewImageUrl = obdeNexPackage.previewImageUrl,
            metas = obdeNexPackage.metas,
            decoframes = obdeNexPackage.decoFrames
        )

    override suspend fun getObdeNexPackages(fetchRemoteData: Boolean): Result<List<ObdeNexPackageResponse>> {
        if (fetchRemoteData) {
            return fetchAndCacheObdeNexPackages().map { packages -> packages.filter { isAvailable(it) } }
        }

        // The cached list is served only while it is younger than 24 hours; otherwise it is
        // refetched.
        if (isCacheStale()) {
            return fetchAndCacheObdeNexPackages().map { packages -> packages.filter { isAvailable(it) } }
        } else {
            // Local copy so the mutable property can be smart-cast after the null check.
            val cachedPackages = cachedPackages
            if (cachedPackages == null) {
                val exception = NoCachedDataException("No cached deco frame package data available")
                return Result.failure(exception)
            }
            // Every path filters by availability; the cache itself keeps the whole list.
            val activePackages = cachedPackages.filter { isAvailable(it) }

            return Result.success(activePackages)
        }
    }

    override fun clearCache() {
        cachedPackages = null
        // Zero is the never-fetched marker, so the next read fetches again.
        cachedAt = 0
    }

    override suspend fun getObdeNexPackage(id: Long): GetObdeNexPackageResult {
        val remoteObdeNexPackage = (
            try {
                Result.success(suspendableCaldaNorService.getObdeNexPackageDetail(id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        ).getOrNull()

        // Every service error, not only a missing package, ends up as NotFound and is not logged.
        return if (remoteObdeNexPackage != null) {
            GetObdeNexPackageResult.Success(toObdeNexPackageDetail(remoteObdeNexPackage))
        } else {
            GetObdeNexPackageResult.NotFound
        }
    }

    // Returns true when there is no cache or it is at least 24 hours old
    override fun isCacheStale(): Boolean {
        if (cachedPackages == null || cachedAt == 0L) {
            return true
        }

        // toHours truncates: 23 h 59 min gives 23, so the cache is still fresh.
        val elapsedHours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - cachedAt)
        return elapsedHours >= 24
    }

    companion object
}

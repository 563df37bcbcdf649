/*
 * Wraps the service in DefaultObdeNexPackageRepository and returns it as the interface, so
 * create's callers see only the interface.
 */
package dratador

import com.linecorp.caldanor.network.service.SuspendableCaldaNorService

object ObdeNexPackageRepositoryFactory {
    fun create(
        suspendableCaldaNorService: SuspendableCaldaNorService
    ): ObdeNexPackageRepository {
        return DefaultObdeNexPackageRepository(suspendableCaldaNorService)
    }
}

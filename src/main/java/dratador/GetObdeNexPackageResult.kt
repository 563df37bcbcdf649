/*
 * Result of a single package lookup: either the mapped detail or NotFound.
 */
package dratador

import com.linecorp.caldanor.model.ObdeNexPackageDetail

sealed interface GetObdeNexPackageResult {
    data class Success(val obdeNexPackage: ObdeNexPackageDetail) : GetObdeNexPackageResult

    /**
     * Also returned when the remote call fails, not only for unknown ids.
     */
    object NotFound : GetObdeNexPackageResult
}

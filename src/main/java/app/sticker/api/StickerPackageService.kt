/*
 * Declares one service type that joins the suspending caldanor calls and the token calls with a
 * paged package-list request.
 */
package app.sticker.api

import com.linecorp.caldanor.model.PackageStatus
import com.linecorp.caldanor.model.StickerPackageListResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.TokenService

interface StickerPackageService : SuspendableCaldaNorService, TokenService {
    /**
     * By default resultAfter is null and excludeStatus is the status string of
     * PackageStatus.EDITING.
     */
    suspend fun getStickerPackages(
        resultAfter: Long? = null,
        excludeStatus: String? = PackageStatus.EDITING.status,
    ): StickerPackageListResponse
}

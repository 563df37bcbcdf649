/*
 * Adds small helpers on the caldanor service and on a Retrofit response. One reads a paging cursor
 * from a header; the others make the price-tier and seller calls with fixed arguments.
 */
package app.sticker.api

import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService

import retrofit2.Response

/**
 * Takes the first value of the header. It returns null when the header is absent or its value is
 * not a valid Long.
 */
fun Response<List<StickerPackage>>.parseNextResultAfter(): Long? =
    headers().values("LINE-CREATORS-MARKET-API-NEXT-RESULT-AFTER").getOrNull(0)?.toLongOrNull()

suspend fun SuspendableCaldaNorService.getAllPriceTiers(): List<PriceTier> = getPriceTiers(
    ignoreConditions = "all",
)

suspend fun SuspendableCaldaNorService.getSignupSeller() = getSeller(fallback = "signup")

package app.sticker.api

import com.linecorp.caldanor.network.service.CaldaNorService

import androidx.annotation.Keep

/**
 * Same "signup" seller request as getSignupSeller, but on the non-suspending CaldaNorService.
 */
@Keep
fun CaldaNorService.getSignupSellerSingle() = getSeller(fallback = "signup")

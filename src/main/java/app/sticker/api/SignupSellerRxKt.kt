package app.sticker.api

import com.linecorp.caldanor.network.service.CaldaNorService

import ux.e_2

/**
 * Same "signup" seller request as getSignupSeller, but on the non-suspending CaldaNorService.
 */
@e_2
fun CaldaNorService.getSignupSellerSingle() = getSeller(type = "signup")

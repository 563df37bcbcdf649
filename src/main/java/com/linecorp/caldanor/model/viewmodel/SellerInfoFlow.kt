/*
 * Pairs a seller with a residence country into one SellerInfo value; no other work is done.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller

internal class SellerInfoFlow : suspend (Seller, ResidenceCountry) -> MyInformationViewModel.SellerInfo {
    override suspend fun invoke(seller: Seller, residenceCountry: ResidenceCountry): MyInformationViewModel.SellerInfo =
        MyInformationViewModel.SellerInfo(seller, residenceCountry)
}

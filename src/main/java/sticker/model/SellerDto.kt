/*
 * A seller's record: its corporate structure, company and staff contact fields, homepage and
 * sticker shop URLs, and whether it can be edited, with a reason.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is a var, so a decoded instance can be changed in place; surname fills lastName
 * and given_names fills firstName, and id, language, canEdit and reason are null when left out.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.Seller")
data class SellerDto(
    var id: Long? = null,
    @SerialName("language") var language: String? = null,
    @SerialName("corporate_structure") var corporateStructure: CorporateStructureDto,
    @SerialName("company_base_name") var companyBaseName: String,
    @SerialName("country_or_region") var countryOrRegion: String?,
    @SerialName("staff_tel") var staffTel: String?,
    @SerialName("staff_email") var staffEmail: String?,
    @SerialName("surname") var lastName: String?,
    @SerialName("given_names") var firstName: String?,
    @SerialName("company_name") var companyName: String?,
    @SerialName("zip") var zip: String?,
    @SerialName("address_1") var address1: String?,
    @SerialName("address_2") var address2: String?,
    @SerialName("homepage_url") var homepageUrl: String?,
    @SerialName("staff_name") var staffName: String?,
    @SerialName("sticker_shop_url") var stickerShopUrl: String?,
    @SerialName("can_edit") var canEdit: Boolean? = null,
    var reason: String? = null
)

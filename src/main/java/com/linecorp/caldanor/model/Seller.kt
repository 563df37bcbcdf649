/*
 * Seller is a data class that is both read from JSON with kotlinx.serialization, with snake_case
 * keys mapped to properties through SerialName, and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel are hand-written mirrors of each other:
 * writeToParcel emits every field in declaration order, and the constructor must read back the
 * same sequence, so adding, removing or reordering a property means changing both. The CREATOR
 * companion routes framework unparcelling to that constructor. The derived properties and
 * findMatchingAreaCode only read the current field values and never change them.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import app.extension.readBoolean
import app.extension.writeBoolean
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, language, corporateStructure, canEdit and reason have constructor defaults; every other
 * property must be passed when building a Seller in code.
 */
@Serializable
data class Seller(
        var id: Long? = null,
        var language: String? = null,
        @SerialName("corporate_structure") var corporateStructure: CorporateStructure = CorporateStructure.INDIVIDUAL,
        @SerialName("company_base_name") var companyBaseName: String,
        @SerialName("country_or_region") var countryOrRegion: String?,
        @SerialName("staff_tel") var staffTel: String?,
        @SerialName("staff_email") var staffEmail: String?,
        @SerialName("surname") var lastName: String?,
        @SerialName("given_names") var firstName: String?,
        @SerialName("company_name") var companyName: String?,
        var zip: String?,
        @SerialName("address_1") var address1: String?,
        @SerialName("address_2") var address2: String?,
        @SerialName("homepage_url") var homepageUrl: String?,
        @SerialName("staff_name") var staffName: String?,
        @SerialName("sticker_shop_url") var stickerShopUrl: String?,
        @SerialName("can_edit") var canEdit: Boolean = true,
        var reason: String? = null
) : KParcelable {

    // Each nullable value in the parcel is preceded by a presence flag (1 = present, 0 = null).
    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            enumValues<CorporateStructure>()[parcel.readInt()],
            requireNotNull(parcel.readString()),
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            if (parcel.readInt() != 0) parcel.readString() else null,
            parcel.readBoolean(),
            if (parcel.readInt() != 0) parcel.readString() else null
    )

    /**
     * Both conditions must hold: a CORPORATION-like structure with canEdit true still yields
     * false, and an INDIVIDUAL with canEdit false also yields false.
     */
    val canBeEditedFromApp: Boolean
        get() = corporateStructure == CorporateStructure.INDIVIDUAL && canEdit

    /**
     * Registration is judged solely by the presence of an id, so a Seller built locally without
     * one reports false until an id is set.
     */
    val hasFinishedRegistration: Boolean
        get() = id != null

    /**
     * Flattens the countries of all areas into one list of codes and returns the first code equal
     * to countryOrRegion. For example, with countryOrRegion "X" and areas whose country codes are
     * "Y" and "X", the result is "X". It is null when no code matches.
     */
    fun findMatchingAreaCode(fromSellableAreaList: List<SellableArea>) = fromSellableAreaList
            .flatMap { it.countryList }
            .map { it.code }
            .firstOrNull { it == countryOrRegion }

    /**
     * Each nullable field is written as an int flag, followed by the value only when that flag is
     * 1. Non-null fields are written without a flag, so the write order here is the read order the
     * Parcel constructor expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
        // Copying the mutable property into a local val lets the null check smart-cast it to a
        // non-null value for writeLong. The same pattern is used for each nullable field below.
        val id = this@Seller.id
        if (id != null) {
            writeInt(1)
            writeLong(id)
        } else {
            writeInt(0)
        }
        val language = this@Seller.language
        if (language != null) {
            writeInt(1)
            writeString(language)
        } else {
            writeInt(0)
        }
        // Stored as an ordinal, which the constructor turns back into a constant by indexing
        // enumValues. Reordering the enum constants therefore changes how existing parcels decode.
        writeInt(corporateStructure.ordinal)
        // No presence flag here, because the constructor reads this slot with requireNotNull,
        // which throws if a null string comes back.
        writeString(companyBaseName)
        val countryOrRegion = this@Seller.countryOrRegion
        if (countryOrRegion != null) {
            writeInt(1)
            writeString(countryOrRegion)
        } else {
            writeInt(0)
        }
        val staffTel = this@Seller.staffTel
        if (staffTel != null) {
            writeInt(1)
            writeString(staffTel)
        } else {
            writeInt(0)
        }
        val staffEmail = this@Seller.staffEmail
        if (staffEmail != null) {
            writeInt(1)
            writeString(staffEmail)
        } else {
            writeInt(0)
        }
        val lastName = this@Seller.lastName
        if (lastName != null) {
            writeInt(1)
            writeString(lastName)
        } else {
            writeInt(0)
        }
        val firstName = this@Seller.firstName
        if (firstName != null) {
            writeInt(1)
            writeString(firstName)
        } else {
            writeInt(0)
        }
        val companyName = this@Seller.companyName
        if (companyName != null) {
            writeInt(1)
            writeString(companyName)
        } else {
            writeInt(0)
        }
        val zip = this@Seller.zip
        if (zip != null) {
            writeInt(1)
            writeString(zip)
        } else {
            writeInt(0)
        }
        val address1 = this@Seller.address1
        if (address1 != null) {
            writeInt(1)
            writeString(address1)
        } else {
            writeInt(0)
        }
        val address2 = this@Seller.address2
        if (address2 != null) {
            writeInt(1)
            writeString(address2)
        } else {
            writeInt(0)
        }
        val homepageUrl = this@Seller.homepageUrl
        if (homepageUrl != null) {
            writeInt(1)
            writeString(homepageUrl)
        } else {
            writeInt(0)
        }
        val staffName = this@Seller.staffName
        if (staffName != null) {
            writeInt(1)
            writeString(staffName)
        } else {
            writeInt(0)
        }
        val stickerShopUrl = this@Seller.stickerShopUrl
        if (stickerShopUrl != null) {
            writeInt(1)
            writeString(stickerShopUrl)
        } else {
            writeInt(0)
        }
        // Uses the extension writeBoolean, paired with readBoolean in the constructor, and no
        // presence flag because canEdit is non-null.
        writeBoolean(canEdit)
        val reason = this@Seller.reason
        if (reason != null) {
            writeInt(1)
            writeString(reason)
        } else {
            writeInt(0)
        }
    }

    /**
     * Zero signals that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The companion is named CREATOR so that it satisfies the Parcelable contract, which looks up
     * a static CREATOR field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Seller> {
        override fun createFromParcel(parcel: Parcel) = Seller(parcel)
        /**
         * Returns a null-filled array of the requested size for the framework to populate.
         */
        override fun newArray(size: Int): Array<Seller?> = arrayOfNulls(size)
    }
}

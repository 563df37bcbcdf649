/*
 * Holds a sticker package that is decoded from JSON by kotlinx.serialization under snake_case keys
 * and is also passed between Android components as a Parcelable. The parcel constructor and
 * writeToParcel must handle the parcelled fields in exactly the same order. Each nullable value in
 * the parcel is preceded by an int flag, 1 for present and 0 for null. Category helpers edit the
 * mutable categories list in place. displayTier picks between the live tier and the pending tier
 * according to status.
 */
package com.linecorp.caldanor.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.extension.readBoolean as readBooleanCompat
import app.extension.writeBoolean as writeBooleanCompat
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * allArea and stickerType have no defaults, so decoding fails if either key is missing. The tier
 * default can read stickerType because Kotlin defaults may refer to earlier parameters: ANIMATION
 * gets 2 and any other type gets 10015.
 */
@Serializable
data class StickerPackage(
    @SerialName("area_codes")
    var areaCodes: List<String> = emptyList(),

    @SerialName("meta")
    var stickerMetaList: List<StickerMeta> = emptyList(),

    @SerialName("all_area")
    var allArea: Int,

    @SerialName("copyright")
    var copyright: String = "",

    @SerialName("categories")
    var categories: ArrayList<Category> = arrayListOf(),

    @SerialName("sticker_type")
    @Serializable(with = StickerTypeSerializer::class)
    var stickerType: StickerType,

    @SerialName("id")
    var id: Long = 0,

    @SerialName("status")
    var status: String = "",


    @SerialName("status_message")
    var statusMessage: String? = null,


    @SerialName("tier")
    var tier: Int = if (stickerType == StickerType.ANIMATION) 2 else 10015,


    @SerialName("pending_tier")
    var pendingTier: Int? = null,


    @SerialName("is_showcased")
    @Contextual
    var isShowcased: IsShowCasedOption? = null,


    @SerialName("image_url")
    var imageUrl: String = "",

    @SerialName("image")
    val image: StickerImageResponse? = null,

    @SerialName("web_store_permalink")
    var webStorePermalink: String? = null,

    @SerialName("can_release_to_shop")
    var canReleaseToShop: Boolean = false,

    @SerialName("can_request_review")
    var canRequestReview: Boolean = false,

    @SerialName("use_photo")
    @Contextual
    var usePhoto: UsePhotoOption? = null,


    @SerialName("campaign_id")
    var campaignId: Long? = null,

    @SerialName("scheduled_for_sale")
    var scheduledForSale: Boolean = false,

    @SerialName("subscription_participation")
    @Contextual
    var subscriptionParticipation: SubscriptionParticipationOption? = null,

    @SerialName("has_revenue_share")
    @Contextual
    var hasRevenueShare: HasRevenueShare = HasRevenueShare(false),

    @SerialName("is_auto_release")
    @Contextual
    var isAutoRelease: IsAutoRelease? = IsAutoRelease(true),

    @SerialName("is_ai_generated")
    @Contextual
    var isAIGenerated: IsAIGenerated? = null,

    @SerialName("combination_participation")
    @Contextual
    var combinationParticipation: CombinationParticipation? = CombinationParticipation(true),

    ) : KParcelable {

    // Compares the category's type value with the enum's type and returns the first match, or null
    // when none matches or the list is empty.
    fun getCategory(categoryType: CategoryType): Category? {
        categories.forEach {
            if (it.type == categoryType.type) return it
        }

        return null
    }

    // Only the first existing category of the same type is removed. If the type does not map to a
    // CategoryType, nothing is removed and the new category is appended beside any entry with that
    // type.
    fun updateCategory(targetCategory: Category) {
        val targetCategoryType = CategoryType.getEnum(targetCategory.type)
        if (targetCategoryType != null) {
            removeCategory(targetCategoryType)
        }
        categories.add(targetCategory)
    }

    // Returns the entry whose tier equals this package's tier. When none matches, it builds a new
    // PriceTier from the current tier and an empty string, so callers never receive null.
    fun findPriceTierFromList(priceTierList: List<PriceTier>): PriceTier {
        return priceTierList.firstOrNull { it.tier == tier } ?: return PriceTier(
            tier,
            ""
        )
    }

    // Removing through the iterator avoids a ConcurrentModificationException. The break means only
    // the first category of that type is dropped and any duplicates stay.
    fun removeCategory(categoryType: CategoryType) {
        val iterator: MutableIterator<Category> = categories.iterator()
        while (iterator.hasNext()) {
            val category: Category = iterator.next()
            if (category.type == categoryType.type) {
                iterator.remove()
                break
            }
        }
    }

    // statusMessage, image, webStorePermalink, the two review flags and combinationParticipation are not parcelled
    constructor(parcel: Parcel) : this(
        areaCodes = requireNotNull(parcel.createStringArrayList()),
        stickerMetaList = requireNotNull(parcel.createTypedArrayList(StickerMeta.CREATOR)),
        allArea = parcel.readInt(),
        copyright = requireNotNull(parcel.readString()),
        categories = requireNotNull(parcel.createTypedArrayList(Category.CREATOR)),
        stickerType = StickerType.values()[parcel.readInt()],
        id = parcel.readLong(),
        status = requireNotNull(parcel.readString()),
        tier = parcel.readInt(),
        pendingTier = if (parcel.readInt() != 0) parcel.readInt() else null,
        isShowcased = if (parcel.readInt() != 0) {
            // The class loader lets the nested Parcelable be recreated. Each flag read must line
            // up with the flag int written in writeToParcel.
            val classLoader = IsShowCasedOption::class.java.classLoader
            // API 33 and above use the typed overload. Older releases use the single-argument
            // form, which is deprecated from API 33.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) parcel.readParcelable<IsShowCasedOption>(classLoader)
            else parcel.readParcelable(classLoader, IsShowCasedOption::class.java)
        } else null,
        imageUrl = requireNotNull(parcel.readString()),
        usePhoto = if (parcel.readInt() != 0) {
            val classLoader = UsePhotoOption::class.java.classLoader
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) parcel.readParcelable<UsePhotoOption>(classLoader)
            else parcel.readParcelable(classLoader, UsePhotoOption::class.java)
        } else null,
        campaignId = if (parcel.readInt() != 0) parcel.readLong() else null,
        scheduledForSale = parcel.readBooleanCompat(),
        subscriptionParticipation = if (parcel.readInt() != 0) {
            val classLoader = SubscriptionParticipationOption::class.java.classLoader
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) parcel.readParcelable<SubscriptionParticipationOption>(classLoader)
            else parcel.readParcelable(classLoader, SubscriptionParticipationOption::class.java)
        } else null,
        hasRevenueShare = HasRevenueShare(parcel.readBooleanCompat()),
        isAutoRelease = if (parcel.readInt() != 0) {
            val classLoader = IsAutoRelease::class.java.classLoader
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) parcel.readParcelable<IsAutoRelease>(classLoader)
            else parcel.readParcelable(classLoader, IsAutoRelease::class.java)
        } else null,
        isAIGenerated = if (parcel.readInt() != 0) {
            val classLoader = IsAIGenerated::class.java.classLoader
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) parcel.readParcelable<IsAIGenerated>(classLoader)
            else parcel.readParcelable(classLoader, IsAIGenerated::class.java)
        } else null
    )

    // The write order must match the parcel constructor's reads exactly. Inserting or reordering a
    // field here without the same change there shifts every later read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(areaCodes)
        parcel.writeTypedList(stickerMetaList)
        parcel.writeInt(allArea)
        parcel.writeString(copyright)
        parcel.writeTypedList(categories)
        // Storing the ordinal means that reordering or inserting StickerType constants changes how
        // parcels written earlier are read back.
        parcel.writeInt(stickerType.ordinal)
        parcel.writeLong(id)
        parcel.writeString(status)
        parcel.writeInt(tier)
        // The local val allows a smart cast, because the var property could change between the
        // null check and the write.
        val pendingTier = pendingTier
        if (pendingTier != null) {
            parcel.writeInt(1)
            parcel.writeInt(pendingTier)
        } else {
            parcel.writeInt(0)
        }
        // Flag 1 is followed by the parcelable and flag 0 by nothing. The constructor reads the
        // flag first to decide whether to read a value.
        if (isShowcased != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(isShowcased, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(imageUrl)
        if (usePhoto != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(usePhoto, 0)
        } else {
            parcel.writeInt(0)
        }
        if (campaignId != null) {
            parcel.writeInt(1)
            // The !! is needed because campaignId is a mutable property, so the null check above
            // does not smart-cast it.
            parcel.writeLong(campaignId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeBooleanCompat(scheduledForSale)
        if (subscriptionParticipation != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(subscriptionParticipation, 0)
        } else {
            parcel.writeInt(0)
        }
        // hasRevenueShare is non-null, so only its boolean is written without a flag. The
        // constructor wraps it back into HasRevenueShare.
        parcel.writeBooleanCompat(hasRevenueShare.value)
        if (isAutoRelease != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(isAutoRelease, 0)
        } else {
            parcel.writeInt(0)
        }
        if (isAIGenerated != null) {
            parcel.writeInt(1)
            parcel.writeParcelable(isAIGenerated, 0)
        } else {
            parcel.writeInt(0)
        }
    }


    // copy() alone would share the lists. Here the meta and category elements are copied one by
    // one and isShowcased is rebuilt, so editing a category in the result leaves the original
    // untouched. areaCodes, usePhoto and the other objects are still shared.
    fun deepCopy(): StickerPackage {
        return copy(
            stickerMetaList = stickerMetaList.map { it.copy() },
            categories = categories.map { it.copy() } as ArrayList<Category>,
            isShowcased = isShowcased?.let { IsShowCasedOption(it.value) }
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerPackage> {
            override fun createFromParcel(parcel: Parcel): StickerPackage {
                return StickerPackage(parcel)
            }

            // Returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<StickerPackage?> {
                return arrayOfNulls(size)
            }
        }
    }

    // When status equals the READY_FOR_SALE status (case is ignored), the live tier is shown.
    // Otherwise the pending tier is used if one exists. For example, with tier 10015, pendingTier
    // 2 and any other status, the result is 2. With pendingTier null, the result is 10015.
    val displayTier: Int
        get() = if (PackageStatus.READY_FOR_SALE.status.equals(status, ignoreCase = true)) tier else (pendingTier
            ?: tier)
}

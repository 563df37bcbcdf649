/*
 * Converts between the sticker.model and app.model DTOs and the caldanor model, request and
 * response types, with one extension function per type. Most functions go from a DTO to a caldanor
 * type. DeviceTokenBody, AuthorName, ExternalImageBody and LineAuthBody go the other way and build
 * request DTOs. Nested values are mapped by calling the other mappers here. For example, a package
 * detail or a category hands each deco frame to toObdeNex, which calls toStickerType and
 * toObdeNexFaceLocation. So an exception raised deep in that chain, such as an unmatched sticker
 * type, aborts the whole outer conversion. The functions keep no state between calls.
 */
package app.sticker.api

import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.CorporateStructure
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexCategory
import com.linecorp.caldanor.model.ObdeNexFaceLocation
import com.linecorp.caldanor.model.ObdeNexPackageLabel
import com.linecorp.caldanor.model.ObdeNexPackageMetaDetail
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.LanguageMeta
import com.linecorp.caldanor.model.LoginCredential
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.StickerCount
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.network.request.DeviceTokenBody
import com.linecorp.caldanor.network.request.DeviceTokenResponseBody
import com.linecorp.caldanor.network.request.ExternalImageBody
import com.linecorp.caldanor.network.request.LineAuthBody
import com.linecorp.caldanor.network.response.ObdeNexPackageDetailResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageMetaResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageResponse
import com.linecorp.caldanor.network.response.Error
import com.linecorp.caldanor.network.response.ErrorResponse
import com.linecorp.caldanor.network.response.FontResponse
import com.linecorp.caldanor.network.response.OfficialAccountFriendshipResponse
import com.linecorp.caldanor.network.response.ProviderResponse

import app.model.error.ErrorBodyDto

import sticker.model.AuthorNameDto
import sticker.model.AuthorNameRequest
import sticker.model.CampaignDto
import sticker.model.CategoryDto
import sticker.model.CorporateStructureDto
import sticker.model.ElleTo
import sticker.model.ObdeNexCategoryDto
import sticker.model.ObdeNexFaceLocationDto
import sticker.model.ObdeNexPackageDetailDto
import sticker.model.ObdeNexPackageLabelDto
import sticker.model.DecoStickerCategoryDto
import sticker.model.ObdenexPackage
import sticker.model.DeviceTokenRequest
import sticker.model.DeviceTokenResponseDto
import sticker.model.ExternalImageBodyDto
import sticker.model.FontDto
import sticker.model.FontProvider
import sticker.model.LanguageMetaDto
import sticker.model.LineAuthBodyDto
import sticker.model.LoginCredentialDto
import sticker.model.OfficialAccountFriendshipDto
import sticker.model.PriceTierDto
import sticker.model.ResidenceCountryDto
import sticker.model.SellerDto
import sticker.model.StickerCountDto
import sticker.model.StickerImageResponseDto
import sticker.model.StickerMetaDto
import sticker.model.StickerPackageDto
import sticker.model.StickerTypeDto

import java.util.Locale

/**
 * Copies language, description and title as they are. toStickerPackage calls this once for each
 * entry of stickerMetaList, keeping list order.
 */
fun StickerMetaDto.toStickerMeta(): StickerMeta = StickerMeta(language = language, description = description, title = title)

/**
 * Converts the package DTO field by field. A null imageUrl becomes an empty string, and categories
 * are copied into a new ArrayList. Optional flags are wrapped only when
 * present, while hasRevenueShare and isAutoRelease are always wrapped. stickerType goes through
 * toStickerType, so a name with no matching StickerType constant throws.
 */
fun StickerPackageDto.toStickerPackage(): StickerPackage =
    StickerPackage(
        areaCodes = areaCodes,
        stickerMetaList = stickerMetaList.map { it.toStickerMeta() },
        allArea = allArea,
        copyright = copyright,
        categories = ArrayList(categories.map { it.toCategory() }),
        stickerType = stickerType.toStickerType(),
        id = id,
        status = status,
        statusMessage = statusMessage,
        tier = tier,
        pendingTier = pendingTier,
        isShowcased = isShowcased?.let(::IsShowCasedOption),
        image = image?.toStickerImageResponse(),
        imageUrl = imageUrl.orEmpty(),
        canReleaseToShop = canReleaseToShop,
        webStorePermalink = webStorePermalink,
        canRequestReview = canRequestReview,
        usePhoto = usePhoto?.let(::UsePhotoOption),
        campaignId = campaignId,
        scheduledForSale = scheduledForSale,
        subscriptionParticipation = subscriptionParticipation?.let(::SubscriptionParticipationOption),
        hasRevenueShare = HasRevenueShare(hasRevenueShare),
        isAutoRelease = IsAutoRelease(isAutoRelease),
        isAIGenerated = isAIGenerated?.let(::IsAIGenerated),
        combinationParticipation = combinationParticipation?.let(::CombinationParticipation),
    )

/**
 * The DTO's language goes into code and name into value, the same pairing that toAuthorNameRequest
 * reverses. Here canEdit and reason are kept.
 */
fun AuthorNameDto.toAuthorName(): AuthorName =
    AuthorName(
        code = language,
        value = name,
        canEdit = canEdit,
        reason = reason,
    )

/**
 * Each entry of names becomes one LanguageMeta in the same order, so an empty names list gives an
 * empty languageMetaList.
 */
fun sticker.model.CategoryDto.toCategory(): Category =
    Category(
        type = type,
        id = id,
        languageMetaList = names.map { it.toLanguageMeta() },
    )

/**
 * Renames language to code. The value field is copied unchanged.
 */
fun LanguageMetaDto.toLanguageMeta(): LanguageMeta =
    LanguageMeta(
        code = language,
        value = value,
    )

/**
 * The four campaign and registration dates are always wrapped in Iso8601DateTime. The two sale
 * dates are wrapped only when present and otherwise stay null.
 */
fun CampaignDto.toCampaign(): Campaign =
    Campaign(
        id = id,
        title = title,
        description = description,
        frameImageUrl = frameImageUrl,
        introductionUrl = introductionUrl,
        registrableAreaCodes = registrableAreaCodes,
        sellableAreaCodes = sellableAreaCodes,
        startsOn = Iso8601DateTime(startsOn),
        endsOn = Iso8601DateTime(endsOn),
        startsRegistrationOn = Iso8601DateTime(startsRegistrationOn),
        endsRegistrationOn = Iso8601DateTime(endsRegistrationOn),
        startsSaleOn = startsSaleOn?.let(::Iso8601DateTime),
        endsSaleOn = endsSaleOn?.let(::Iso8601DateTime),
    )

/**
 * Used by toFont for each provider of a font.
 */
fun FontProvider.toProviderResponse(): ProviderResponse =
    ProviderResponse(
        language = language,
        name = name,
    )

/**
 * Builds the request body from the token alone.
 */
fun DeviceTokenBody.toDeviceTokenRequest(): DeviceTokenRequest = DeviceTokenRequest(token = token)

/**
 * Copies the server's id and token into the response body.
 */
fun DeviceTokenResponseDto.toDeviceTokenResponse(): DeviceTokenResponseBody =
    DeviceTokenResponseBody(
        id = id,
        token = token,
    )

/**
 * Keeps the top-level message and rebuilds every entry of errors in order. An empty errors list
 * maps to an empty list.
 */
fun ErrorBodyDto.toErrorResponse(): ErrorResponse =
    ErrorResponse(
        message = message,
        errors = errors.map {
            // Error here is the explicitly imported caldanor response type, which shadows
            // kotlin.Error. Each of its five fields is copied one to one.
            Error(
                code = it.code,
                message = it.message,
                field = it.field,
                resource = it.resource,
                metaField = it.metaField,
            )
        },
    )

/**
 * The friendship value is flattened to its name string for the response.
 */
fun OfficialAccountFriendshipDto.toOfficialAccountFriendship(): OfficialAccountFriendshipResponse = OfficialAccountFriendshipResponse(friendship = friendship.name)

/**
 * Copies the seller fields one to one, except two. corporateStructure goes through the exhaustive
 * enum mapping. A null canEdit becomes true, so a seller whose DTO omits canEdit is treated as
 * editable.
 */
fun SellerDto.toSeller(): Seller =
    Seller(
        id = id,
        language = language,
        corporateStructure = corporateStructure.toCorporateStructure(),
        companyBaseName = companyBaseName,
        countryOrRegion = countryOrRegion,
        staffTel = staffTel,
        staffEmail = staffEmail,
        lastName = lastName,
        firstName = firstName,
        companyName = companyName,
        zip = zip,
        address1 = address1,
        address2 = address2,
        homepageUrl = homepageUrl,
        staffName = staffName,
        stickerShopUrl = stickerShopUrl,
        canEdit = canEdit ?: true,
        reason = reason,
    )

/**
 * Exhaustive when with no else, so a new CorporateStructureDto constant stops compilation until it
 * is mapped here.
 */
fun CorporateStructureDto.toCorporateStructure(): CorporateStructure =
    when (this) {
        // Each DTO constant maps to the model constant of the same name.
        CorporateStructureDto.INDIVIDUAL -> CorporateStructure.INDIVIDUAL
        CorporateStructureDto.CORPORATION -> CorporateStructure.CORPORATION
    }

/**
 * Copies code, name and telephoneCode unchanged.
 */
fun ResidenceCountryDto.toResidenceCountry(): ResidenceCountry =
    ResidenceCountry(
        code = code,
        name = name,
        telephoneCode = telephoneCode,
    )

/**
 * Uppercases the enum constant's name with the device's default locale, then looks it up with
 * StickerType.valueOf. A DTO constant named Abc becomes ABC and resolves to StickerType.ABC. If no
 * constant has that name, valueOf throws IllegalArgumentException. This differs from
 * parseStickerTypeDto, which uppercases with Locale.ROOT.
 */
fun StickerTypeDto.toStickerType(): StickerType = StickerType.valueOf(name.uppercase(Locale.getDefault()))

fun StickerImageResponseDto.toStickerImageResponse(): StickerImageResponse =
    StickerImageResponse(
        stickerId = stickerId,
        type = type,
        url = url,
        hasImage = hasImage,
    )

/**
 * Passes the token as the only constructor argument.
 */
fun LoginCredentialDto.toLoginCredential(): LoginCredential = LoginCredential(token)

/**
 * Copies the number field.
 */
fun StickerCountDto.toStickerCount(): StickerCount = StickerCount(number = number)

/**
 * Copies tier and price as a pair.
 */
fun PriceTierDto.toPriceTier(): PriceTier = PriceTier(tier = tier, price = price)

/**
 * Only code and value are sent, as language and name; canEdit and reason are dropped.
 */
fun AuthorName.toAuthorNameRequest(): AuthorNameRequest = AuthorNameRequest(language = code, name = value)

/**
 * Builds the external image request from url and referrer. No other fields are involved.
 */
fun ExternalImageBody.toExternalImageRequest(): ExternalImageBodyDto = ExternalImageBodyDto(url = url, referrer = referrer)

/**
 * Copies id, iconUrl and stickerListUrl unchanged.
 */
fun DecoStickerCategoryDto.toDecoStickerCategory(): DecoStickerCategory =
    DecoStickerCategory(
        id = id,
        iconUrl = iconUrl,
        stickerListUrl = stickerListUrl,
    )

/**
 * Uppercases with Locale.ROOT and then calls StickerTypeDto.valueOf, so abc, Abc and ABC all
 * resolve to the constant ABC. A string that matches no constant throws IllegalArgumentException.
 */
fun String.parseStickerTypeDto(): StickerTypeDto = StickerTypeDto.valueOf(uppercase(Locale.ROOT))

/**
 * When lineLoginVersion is null the request carries "2.1". Any given version passes through
 * unchanged, as does the access token.
 */
fun LineAuthBody.toLineAuthRequest(): LineAuthBodyDto = LineAuthBodyDto(lineAccessToken = lineAccessToken, lineLoginVersion = lineLoginVersion ?: "2.1")

/**
 * Copies the font fields and maps each provider through toProviderResponse, keeping order.
 */
fun FontDto.toFont(): FontResponse =
    FontResponse(
        id = id,
        name = name,
        size = size,
        sortOrder = sortOrder,
        dataUrl = dataUrl,
        previewUrl = previewUrl,
        provider = provider.map { it.toProviderResponse() },
        licenseUrl = licenseUrl,
        copyright = copyright,
    )

/**
 * The availability dates are wrapped only when present. Each meta is rebuilt inline with just its
 * language and title.
 */
fun ObdenexPackage.toObdeNexPackage(): ObdeNexPackageResponse =
    ObdeNexPackageResponse(
        id = id,
        thumbnailUrl = thumbnailUrl,
        isNew = isNew,
        availableFrom = availableFrom?.let(::Iso8601DateTime),
        availableUntil = availableUntil?.let(::Iso8601DateTime),
        metas = metas.map { ObdeNexPackageMetaResponse(language = it.language, title = it.title) },
    )

/**
 * Maps labels, metas and nested deco frames. Each frame goes through toObdeNex, so its sticker
 * types must resolve.
 */
fun ObdeNexPackageDetailDto.toObdeNexPackageDetail(): ObdeNexPackageDetailResponse =
    ObdeNexPackageDetailResponse(
        id = id.toLong(),
        labels = labels.map { it.toObdeNexPackageLabel() },
        isNew = isNew,
        previewImageUrl = previewImageUrl,
        metas = metas.map {
            // Each meta keeps language, title, description and extraInfo, in the original order.
            ObdeNexPackageMetaDetail(
                language = it.language,
                title = it.title,
                description = it.description,
                extraInfo = it.extraInfo,
            )
        },
        decoFrames = decoFrames.map { it.toObdeNex() },
    )

/**
 * Exhaustive when with no else. Each label maps to the same-named constant, so a new DTO label
 * must be added here before the code compiles.
 */
fun ObdeNexPackageLabelDto.toObdeNexPackageLabel(): ObdeNexPackageLabel =
    when (this) {
        ObdeNexPackageLabelDto.CAMPAIGN -> ObdeNexPackageLabel.CAMPAIGN
        ObdeNexPackageLabelDto.TIME_LIMITED -> ObdeNexPackageLabel.TIME_LIMITED
        ObdeNexPackageLabelDto.SPECIAL_PLAN -> ObdeNexPackageLabel.SPECIAL_PLAN
        ObdeNexPackageLabelDto.SEASON_LIMITED -> ObdeNexPackageLabel.SEASON_LIMITED
        ObdeNexPackageLabelDto.CREATOR -> ObdeNexPackageLabel.CREATOR
    }

/**
 * Frames in a category use the same toObdeNex mapping as package details.
 */
fun ObdeNexCategoryDto.toObdeNexCategory(): ObdeNexCategory =
    ObdeNexCategory(
        id = id,
        iconUrl = iconUrl,
        decoFrames = decoFrames.map { it.toObdeNex() },
    )

/**
 * Maps every entry of stickerTypes through toStickerType. If a single type fails to resolve, the
 * frame fails, and so does any package detail or category that contains it. The availability dates
 * and faceLocation are converted only when present and otherwise stay null.
 */
fun ElleTo.toObdeNex(): ObdeNex =
    ObdeNex(
        id = id,
        stickerTypes = stickerTypes.map { it.toStickerType() },
        name = name,
        frameUrl = frameUrl,
        maskUrl = maskUrl,
        previewUrl = previewUrl,
        size = size,
        sortOrder = sortOrder,
        availableFrom = availableFrom?.let(::Iso8601DateTime),
        availableUntil = availableUntil?.let(::Iso8601DateTime),
        faceLocation = faceLocation?.toObdeNexFaceLocation(),
        isNew = isNew,
    )

/**
 * Copies the face box x, y, width and height unchanged.
 */
fun ObdeNexFaceLocationDto.toObdeNexFaceLocation(): ObdeNexFaceLocation =
    ObdeNexFaceLocation(
        x = x,
        y = y,
        width = width,
        height = height,
    )

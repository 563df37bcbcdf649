/*
 * Adapts the StickerPackageService interface onto a single FusionApiClient. Most methods follow
 * one path: turn caller arguments into client request types, call the client, turn the ApiResult
 * into a value or an exception, and map the returned DTOs onto the caldanor model types. The only
 * shared state is the client, built once with the token store and LINE access-token provider, and
 * the host, which is kept so that errors raised by unwrap can name it. Some methods fill in
 * defaults for missing input, and these defaults differ from method to method.
 */
package app.sticker.api

import android.content.Context
import android.os.Build

import app.extension.applicationVersion
import app.extension.intToBoolean
import app.extension.toAppLanguageTag

import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.ObdeNexCategory
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.DecoStickerCategoryListApiResponse
import com.linecorp.caldanor.model.LoginCredential
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.StickerCount
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerPackageListResponse
import com.linecorp.caldanor.network.request.DeviceTokenBody
import com.linecorp.caldanor.network.request.DeviceTokenResponseBody
import com.linecorp.caldanor.network.request.ExternalImageBody
import com.linecorp.caldanor.network.request.LineAuthBody
import com.linecorp.caldanor.network.response.ObdeNexPackageDetailResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageResponse
import com.linecorp.caldanor.network.response.FontResponse
import com.linecorp.caldanor.network.response.OfficialAccountFriendshipResponse

import fusion.client.ApiResult
import fusion.client.ClientConfig
import fusion.client.FusionApiClient
import fusion.client.LineAccessTokenProvider
import fusion.client.UserAgentInfo

import sticker.model.StickerStatus
import sticker.model.StickerTypeDto

import token.TokenStorage

import java.util.Locale

import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Response

/**
 * The context is used only while the client is being built, to read the app version. The host is
 * kept as a field because unwrap puts it into each FusionApiException it throws.
 */
class FusionLcsServiceImpl(
	context: Context,
	private val host: String,
	tokenStore: TokenStorage,
	lineAccessTokenProvider: LineAccessTokenProvider
) : StickerPackageService {

	/**
	 * This is a property initializer, so the default locale and the build values are read once,
	 * when the service is constructed. A later change to the locale does not reach this client.
	 */
	private val api = FusionApiClient(
		host = host,
		userAgentInfo = UserAgentInfo(
			appVersion = context.applicationVersion(),
			osVersion = android.os.Build.VERSION.RELEASE,
			modelName = android.os.Build.MODEL
		),
		tokenStore = tokenStore,
		lineAccessTokenProvider = lineAccessTokenProvider,
		clientConfig = ClientConfig(
			supportedLanguage = Locale.getDefault().toAppLanguageTag(),
			enableLog = false
		)
	)

	// Returns the success payload, or throws FusionApiException carrying the error and the host.
	private fun <T> ApiResult<T>.unwrap(): T = when (this) {
		is ApiResult.Success -> this.data
		is ApiResult.Failure -> throw FusionApiException(this.error, host)
	}

	/**
	 * The create, delete and get friendship calls all map their result to the same
	 * OfficialAccountFriendshipResponse type.
	 */
	override suspend fun createOfficialAccountFriendship(): OfficialAccountFriendshipResponse =
		api.postOfficialAccountFriendship().getOrThrow().toOfficialAccountFriendship()

	override suspend fun deleteOfficialAccountFriendship(): OfficialAccountFriendshipResponse =
		api.deleteOfficeAccountFriendship().getOrThrow().toOfficialAccountFriendship()

	override suspend fun getOfficialAccountFriendship(): OfficialAccountFriendshipResponse =
		api.getOfficialAccountFriendship().getOrThrow().toOfficialAccountFriendship()

	/**
	 * The mapped category list is wrapped back into the list response type that callers of the
	 * interface expect.
	 */
	override suspend fun getDecoStickerCategories(): DecoStickerCategoryListApiResponse =
		DecoStickerCategoryListApiResponse(
			api.getDecoStickerCategories().getOrThrow().decoStickerCategoryList
				.map { it.toDecoStickerCategory() }
		)

	override suspend fun getStickerPackages(
		resultAfter: Long?,
		excludeStatus: String?
	): StickerPackageListResponse {
		// Matches the string against each StickerStatus value. A null or unmatched string falls
		// back to EDITING, so a caller passing null still excludes EDITING packages.
		val status = StickerStatus.entries.find { it.value == excludeStatus } ?: StickerStatus.EDITING
		// Uses unwrap rather than getOrThrow, so a failure here surfaces as a FusionApiException
		// that carries the host.
		val dto = api.getStickerPackages(resultAfter, status).unwrap()
		// nextResultAfter is copied from the DTO unchanged, so paging is left to the client's
		// cursor.
		return StickerPackageListResponse(
			stickerPackages = dto.stickerPackages.map { it.toStickerPackage() },
			nextResultAfter = dto.nextResultAfter
		)
	}

	/**
	 * A null stickerType stays null instead of being parsed, and the client receives no type
	 * filter.
	 */
	override suspend fun getObdeNexWithCategory(stickerType: String?): List<ObdeNexCategory> {
		val type = stickerType?.let { it.parseStickerTypeDto() }
		return api.getObdeNexCategories(type).getOrThrow().map { it.toObdeNexCategory() }
	}

	/**
	 * The external-image result is handed back as a raw ResponseBody, not a model object.
	 */
	override suspend fun getExternalImage(externalImage: ExternalImageBody): ResponseBody =
		api.postExternalImage(externalImage.toExternalImageRequest()).getOrThrow().toResponseBody()

	override suspend fun getPackage(stickerId: Long): StickerPackage =
		api.getStickerPackage(stickerId).getOrThrow().toStickerPackage()

	override suspend fun getStickerImages(stickerId: Long): List<StickerImageResponse> =
		api.getStickerImages(stickerId).getOrThrow().map { it.toStickerImageResponse() }

	override suspend fun getAuthorNames(): List<AuthorName> =
		api.getAuthorNames().getOrThrow().map { it.toAuthorName() }

	/**
	 * Both post and put map each AuthorName to a request object, then map the server's reply back
	 * to AuthorName. Both use unwrap, so their failures carry the host.
	 */
	override suspend fun postAuthorNames(authorNames: List<AuthorName>): List<AuthorName> =
		api.postAuthorNames(authorNames.map { it.toAuthorNameRequest() })
			.unwrap().map { it.toAuthorName() }

	override suspend fun putAuthorNames(authorNames: List<AuthorName>): List<AuthorName> =
		api.putAuthorNames(authorNames.map { it.toAuthorNameRequest() })
			.unwrap().map { it.toAuthorName() }

	override suspend fun registerLineToken(lineAuthBody: LineAuthBody): LoginCredential =
		api.registerLineToken(lineAuthBody.toLineAuthRequest()).getOrThrow().toLoginCredential()

	override suspend fun postDeviceToken(deviceToken: DeviceTokenBody): DeviceTokenResponseBody =
		api.postDeviceToken(deviceToken.toDeviceTokenRequest()).getOrThrow().toDeviceTokenResponse()

	/**
	 * parseSellerType is called on the nullable fallback itself, so a null fallback is passed to
	 * it as null.
	 */
	override suspend fun getSeller(fallback: String?): Seller =
		api.getSeller(fallback.parseSellerType()).getOrThrow().toSeller()

	/**
	 * Interface names use ObdeNex while the client methods use Obdenex. Each package DTO is mapped
	 * one to one.
	 */
	override suspend fun getObdeNexPackages(): List<ObdeNexPackageResponse> =
		api.getObdenexPackages().getOrThrow().map { it.toObdeNexPackage() }

	override suspend fun getObdeNexPackageDetail(id: Long): ObdeNexPackageDetailResponse =
		api.getObdenexPackageDetail(id).getOrThrow().toObdeNexPackageDetail()

	override suspend fun getFontsV2(): List<FontResponse> =
		api.getFonts().getOrThrow().map { it.toFont() }

	override suspend fun getCampaign(campaignId: Long): Campaign =
		api.getCampaign(campaignId).getOrThrow().toCampaign()

	override suspend fun getStickerPackageCapacities(stickerType: String?): List<StickerCount> {
		// A null stickerType is forwarded as null, as in getObdeNexWithCategory, rather than
		// being defaulted.
		val type = stickerType?.let { it.parseStickerTypeDto() }
		// The capacities returned are mapped to StickerCount one to one, with no filtering.
		return api.getStickerCapacities(type).getOrThrow().map { it.toStickerCount() }
	}

	override suspend fun getPriceTiers(ignoreConditions: String?, campaignId: Long?, stickerType: String?): List<PriceTier> {
		// Unlike the capacity and category calls, a null stickerType defaults to STATIC here, so
		// the client always receives a type.
		val type = stickerType?.let { it.parseStickerTypeDto() } ?: sticker.model.StickerTypeDto.STATIC
		// Any tier whose conversion returns null is dropped by filterNotNull. For example, three
		// tiers where one maps to null yield a list of two.
		return api.getPriceTiers(type, campaignId, ignoreConditions).getOrThrow().map { it.toPriceTier() }.filterNotNull()
	}

	override suspend fun getResidenceCountries(registrable: Int): List<ResidenceCountry> {
		// The Int flag from the interface becomes the Boolean the client expects, and null
		// conversions are then filtered out as with price tiers.
		val registrableFlag = registrable.intToBoolean()
		return api.getResidenceCountries(registrableFlag).getOrThrow().map { it.toResidenceCountry() }.filterNotNull()
	}

	/**
	 * The result value is discarded. Only the success or failure of getOrThrow matters to the
	 * caller.
	 */
	override suspend fun deleteToken() {
		api.deleteToken().getOrThrow()
	}

	override suspend fun cancelScheduledSale(stickerId: Long): Response<Unit> = TODO("Not yet implemented")
	override suspend fun deletePackage(stickerId: Long): Response<Unit> = TODO("Not yet implemented")
	/**
	 * All five URL-based loaders share one getResource call. They differ only in name, so any
	 * change to how resources are fetched applies to all of them.
	 */
	override suspend fun getDataFromUrl(url: String): ResponseBody = api.getResource(url).getOrThrow().toResponseBody()
	override suspend fun getDeco(url: String): ResponseBody = api.getResource(url).getOrThrow().toResponseBody()
	override suspend fun getDecoMask(url: String): ResponseBody = api.getResource(url).getOrThrow().toResponseBody()
	override suspend fun getDecoPreview(url: String): ResponseBody = api.getResource(url).getOrThrow().toResponseBody()
	override suspend fun getImage(url: String): ResponseBody = api.getResource(url).getOrThrow().toResponseBody()
	@Deprecated("Use getStickerPackages() instead.")
	override suspend fun getPackages(resultAfter: Long?, excludeStatus: String): Response<List<StickerPackage>> = throw IllegalStateException("getPackages() is not supported by FusionLcsService. Use getStickerPackages() instead.")
	override suspend fun postSeller(seller: Seller): Seller = TODO("Not yet implemented")
	override suspend fun putSeller(seller: Seller): Seller = TODO("Not yet implemented")
	override suspend fun requestRelease(stickerId: Long): Response<Unit> = TODO("Not yet implemented")
	override suspend fun scheduleSale(stickerId: Long): Response<Unit> = TODO("Not yet implemented")
}

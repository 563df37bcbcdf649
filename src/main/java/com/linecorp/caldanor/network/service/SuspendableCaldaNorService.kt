/*
 * Declares the Retrofit endpoints for the signed-in user's sticker packages, seller profile,
 * author names, price tiers, campaigns, fonts, deco and frame resources, device tokens and
 * official account friendship, each as a suspend function. Retrofit generates the implementation,
 * and the annotated paths are resolved against the base URL of the Retrofit instance that builds
 * it. Methods that return a model throw an HttpException on a non-2xx status. Methods that return
 * Response hand the status back to the caller instead.
 */
package com.linecorp.caldanor.network.service

import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.ObdeNexCategory
import com.linecorp.caldanor.model.DecoStickerCategoryListApiResponse
import com.linecorp.caldanor.model.PackageStatus
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.StickerCount
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.network.request.DeviceTokenBody
import com.linecorp.caldanor.network.request.DeviceTokenResponseBody
import com.linecorp.caldanor.network.request.ExternalImageBody
import com.linecorp.caldanor.network.response.ObdeNexPackageDetailResponse
import com.linecorp.caldanor.network.response.ObdeNexPackageResponse
import com.linecorp.caldanor.network.response.FontResponse
import com.linecorp.caldanor.network.response.OfficialAccountFriendshipResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface SuspendableCaldaNorService {

    /**
     * Retrofit leaves a null resultAfter out of the query string. excludeStatus defaults to the
     * EDITING status string, so packages being edited are left out unless the caller passes
     * another value. The Response wrapper exposes the status and headers along with the list.
     */
    @GET("api/v1/my/stickers")
    suspend fun getPackages(
        @Query("result_after") resultAfter: Long?,
        @Query("exclude_status") excludeStatus: String = PackageStatus.EDITING.status,
    ): Response<List<StickerPackage>>

    @GET("api/v1/my/stickers/{sticker_id}")
    suspend fun getPackage(@Path("sticker_id") stickerId: Long): StickerPackage

    /**
     * Response<Unit> lets callers read the status code without parsing a body. deletePackage,
     * scheduleSale and requestRelease follow the same pattern.
     */
    @POST("api/v1/my/stickers/{sticker_id}/cancel_scheduled_sale")
    @Headers("Content-Type: application/json")
    suspend fun cancelScheduledSale(@Path("sticker_id") stickerId: Long): Response<Unit>

    @GET("api/v1/my/stickers/{sticker_id}/sticker_images")
    suspend fun getStickerImages(@Path("sticker_id") stickerId: Long): List<StickerImageResponse>

    @DELETE("api/v1/my/stickers/{sticker_id}")
    suspend fun deletePackage(@Path("sticker_id") stickerId: Long): Response<Unit>

    @POST("api/v1/my/stickers/{sticker_id}/schedule_sale")
    @Headers("Content-Type: application/json")
    suspend fun scheduleSale(@Path("sticker_id") stickerId: Long): Response<Unit>

    @POST("api/v1/my/stickers/{sticker_id}/release")
    @Headers("Content-Type: application/json")
    suspend fun requestRelease(@Path("sticker_id") stickerId: Long): Response<Unit>

    /**
     * The Kotlin parameter ignoreConditions is sent under the query key scope. Every argument
     * defaults to null, and null values are dropped, so a bare call sends no query parameters.
     */
    @GET("api/v1/my/price_tiers")
    suspend fun getPriceTiers(
        @Query("scope") ignoreConditions: String? = null,
        @Query("campaign_id") campaignId: Long? = null,
        @Query("sticker_type") stickerType: String? = null,
    ): List<PriceTier>

    /**
     * A null fallback is omitted from the query.
     */
    @GET("api/v1/my/seller")
    suspend fun getSeller(@Query("fallback") fallback: String? = null): Seller

    /**
     * postSeller and putSeller use the same path as getSeller. Both send the whole Seller as JSON
     * and return the Seller that the server sends back.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/seller")
    suspend fun postSeller(@Body seller: Seller): Seller

    @Headers("Content-Type: application/json")
    @PUT("api/v1/my/seller")
    suspend fun putSeller(@Body seller: Seller): Seller

    @GET("api/v1/my/author_names")
    suspend fun getAuthorNames(): List<AuthorName>

    /**
     * putAuthorNames and postAuthorNames send the full list at once and return the list that the
     * server answers with.
     */
    @PUT("api/v1/my/author_names")
    @Headers("Content-Type: application/json")
    suspend fun putAuthorNames(@Body authorNames: List<AuthorName>): List<AuthorName>

    @POST("api/v1/my/author_names")
    @Headers("Content-Type: application/json")
    suspend fun postAuthorNames(@Body authorNames: List<AuthorName>): List<AuthorName>

    @GET("api/v1/my/campaigns/{campaign_id}")
    suspend fun getCampaign(@Path("campaign_id") campaignId: Long): Campaign

    @GET
    @Headers("Accept: image/png")
    suspend fun getImage(@Url url: String): ResponseBody

    /**
     * The sticker_images_counts endpoint is mapped here, and a null stickerType is left out of the
     * query.
     */
    @GET("api/v1/sticker_images_counts")
    suspend fun getStickerPackageCapacities(@Query("sticker_type") stickerType: String?): List<StickerCount>

    @GET("api/v1/residence_countries")
    suspend fun getResidenceCountries(@Query("registrable") registrable: Int): List<ResidenceCountry>

    @POST("api/v1/my/devices")
    @Headers("Content-Type: application/json")
    suspend fun postDeviceToken(@Body deviceToken: DeviceTokenBody): DeviceTokenResponseBody

    @GET("api/v2/fonts")
    suspend fun getFontsV2(): List<FontResponse>

    @GET("api/v1/my/deco_sticker_categories")
    suspend fun getDecoStickerCategories(): DecoStickerCategoryListApiResponse

    /**
     * stickerType is sent under the query key type, and null omits it.
     */
    @GET("api/v2/my/frames")
    suspend fun getObdeNexWithCategory(@Query("type") stickerType: String?): List<ObdeNexCategory>

    @GET("api/v2/my/frames/package/{id}")
    suspend fun getObdeNexPackageDetail(@Path("id") id: Long): ObdeNexPackageDetailResponse

    @GET("api/v2/my/frames/package")
    suspend fun getObdeNexPackages(): List<ObdeNexPackageResponse>

    /**
     * The raw bytes from the given URL are returned unparsed, requested as octet-stream.
     */
    @GET
    @Headers("Accept: application/octet-stream")
    suspend fun getDataFromUrl(@Url url: String): ResponseBody

    /**
     * getDecoMask, getDecoPreview and getDeco build the same request, a PNG GET to the given URL,
     * and differ only by name.
     */
    @GET
    @Headers("Accept: image/png")
    suspend fun getDecoMask(@Url url: String): ResponseBody

    @GET
    @Headers("Accept: image/png")
    suspend fun getDecoPreview(@Url url: String): ResponseBody

    @GET
    @Headers("Accept: image/png")
    suspend fun getDeco(@Url url: String): ResponseBody

    /**
     * The Accept header allows either an image or JSON in reply. The returned ResponseBody carries
     * its media type, which tells the two cases apart.
     */
    @POST("api/v2/external_image")
    @Headers(
        "Content-Type: application/json",
        "Accept: image/*, application/json",
    )
    suspend fun getExternalImage(@Body externalImage: ExternalImageBody): ResponseBody

    /**
     * createOfficialAccountFriendship, getOfficialAccountFriendship and
     * deleteOfficialAccountFriendship share one path and differ by HTTP verb. This POST sends no
     * body.
     */
    @POST("api/v1/my/official_account_friendship")
    @Headers("Content-Type: application/json")
    suspend fun createOfficialAccountFriendship(): OfficialAccountFriendshipResponse

    @GET("api/v1/my/official_account_friendship")
    suspend fun getOfficialAccountFriendship(): OfficialAccountFriendshipResponse

    @DELETE("api/v1/my/official_account_friendship")
    suspend fun deleteOfficialAccountFriendship(): OfficialAccountFriendshipResponse
}

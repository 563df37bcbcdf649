/*
 * Declares the HTTP endpoints of one backend as a Retrofit interface, with every path relative to
 * the client's base URL. Retrofit generates the implementation: a Single emits the decoded
 * response body, a Completable reports only success or failure, and in both cases no request is
 * sent until the caller subscribes. Calls about one sticker package use its numeric id as the
 * sticker_id path segment.
 */
package com.linecorp.caldanor.network.service

import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.BadWord
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.GetCountryOrRegionApiResponse
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.LineAvatarApiResponse
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.SellableArea
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.SellerStatus
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.SubscriptionInfo
import com.linecorp.caldanor.network.request.StickerPackageRequestBody
import com.linecorp.caldanor.network.response.PutAttachmentResponse
import com.linecorp.caldanor.network.response.StickerPackageResponseBody
import com.linecorp.usersticker.network.request.RequestBodyForGetAvatarPosePreview
import com.linecorp.usersticker.network.request.RequestBodyForGetAvatarStickerUrl

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A non-2xx reply reaches the subscriber as an error, including from every Completable, so callers
 * handle rejections in onError.
 */
interface CaldaNorService {
    @GET("api/v1/sellable_areas")
    fun getSellableAreas(): Single<List<SellableArea>>

    @GET("api/v1/languages")
    fun getLanguages(): Single<List<Language>>

    @GET("api/v1/my/country_or_region")
    fun getCountryOrRegion(): Single<GetCountryOrRegionApiResponse>

    @Deprecated("Deprecated API")
    @GET("api/v1/my/price_tiers")
    fun getPriceTiers(
        @Query("scope") ignoreConditions: String? = null,
        @Query("campaign_id") campaignId: Long? = null,
        @Query("sticker_type") stickerType: String? = null,
    ): Single<List<PriceTier>>

    @GET("api/v1/my/author_names")
    @Deprecated("Deprecated API")
    fun getAuthorNames(): Single<List<AuthorName>>

    /**
     * Sends the list as a JSON array and emits the list the server returns.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/author_names")
    fun postAuthorNames(@Body authorNames: List<AuthorName>): Single<List<AuthorName>>

    /**
     * Same path and body as postAuthorNames; only the HTTP method differs.
     */
    @Headers("Content-Type: application/json")
    @PUT("api/v1/my/author_names")
    fun putAuthorNames(@Body authorNames: List<AuthorName>): Single<List<AuthorName>>

    /**
     * The fallback argument is non-null, so the query key is present on every call.
     */
    @GET("api/v1/my/seller")
    @Deprecated("Deprecated API")
    fun getSeller(@Query("fallback") fallback: String): Single<Seller>

    @GET("api/v1/my/seller_status")
    fun getSellerStatus(): Single<SellerStatus>

    /**
     * The type string goes to the query as given, with no check on the client.
     */
    @GET("api/v1/categories")
    fun getCategories(@Query("type") type: String): Single<List<Category>>

    /**
     * The StickerPackageResponseBody it returns is what the caller gets back for the new package.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers")
    fun createPackage(@Body stickerPackageBody: StickerPackageRequestBody): Single<StickerPackageResponseBody>

    @GET("api/v1/my/stickers/{sticker_id}/sticker_images")
    @Deprecated("Deprecated API")
    fun getStickerImages(@Path("sticker_id") stickerId: Long): Single<List<StickerImageResponse>>

    /**
     * Takes the same body as createPackage but yields no data. A rejected package surfaces only as
     * an error.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers/validate")
    fun validateStickerPackage(@Body stickerPackageBody: StickerPackageRequestBody): Completable

    /**
     * The type argument fills the last path segment. The RequestBody is uploaded as the raw
     * request body under this header.
     */
    @Headers("Content-Type: image/png")
    @PUT("api/v1/my/stickers/{sticker_id}/sticker_images/{type}")
    fun putSticker(
        @Path("sticker_id") stickerId: Long,
        @Path("type") type: String,
        @Body file: RequestBody,
    ): Single<StickerImageResponse>

    /**
     * Retrofit URL-encodes the title into the query string, while the file bytes travel in the
     * body.
     */
    @Headers("Content-Type: image/png")
    @POST("api/v1/my/stickers/{sticker_id}/sticker_attachment_files")
    fun postStickerAttachment(
        @Path("sticker_id") stickerId: Long,
        @Query("title") title: String,
        @Body file: RequestBody,
    ): Single<PutAttachmentResponse>

    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers/{sticker_id}/request_review")
    fun requestReview(@Path("sticker_id") stickerId: Long): Completable

    /**
     * Same shape as requestReview: the path id is the only input.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers/{sticker_id}/release")
    @Deprecated("Deprecated API")
    fun requestRelease(@Path("sticker_id") stickerId: Long): Completable

    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers/{sticker_id}/schedule_sale")
    @Deprecated("Deprecated API")
    fun scheduleSale(@Path("sticker_id") stickerId: Long): Completable

    @Headers("Content-Type: application/json")
    @POST("api/v1/my/stickers/{sticker_id}/cancel_scheduled_sale")
    @Deprecated("Deprecated API")
    fun cancelScheduledSale(@Path("sticker_id") stickerId: Long): Completable

    /**
     * Sends StickerMeta as JSON and reports only whether the server accepts it.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/sticker_meta/validate")
    fun validateStickerMeta(@Body stickerMeta: StickerMeta): Completable

    /**
     * Takes no parameters and emits the decoded list.
     */
    @GET("api/v1/bad_words")
    fun badWords(): Single<List<BadWord>>

    @GET("api/v1/my/campaigns")
    fun getCampaigns(): Single<List<Campaign>>

    /**
     * Fetches one campaign by the id placed in the path.
     */
    @GET("api/v1/my/campaigns/{campaign_id}")
    @Deprecated("Deprecated API")
    fun getCampaign(@Path("campaign_id") campaignId: Long): Single<Campaign>

    @GET("api/v1/subscriptions/info")
    fun getSubscriptionInfo(): Single<SubscriptionInfo>

    /**
     * Takes no arguments. Success is reported only as completion, with no body read.
     */
    @DELETE("api/v1/my/member")
    fun deleteMember(): Completable

    // The avatar server: the user's avatars, the sticker and pose sets it renders them in, and the
    // rendered images' URLs.
    @GET("api/v1/my/avatars")
    fun getAvatarList(): Single<LineAvatarApiResponse.GetLineAvatarApiResponse>

    /**
     * Takes no parameters and emits the wrapper type nested in LineAvatarApiResponse.
     */
    @GET("api/v1/my/avatars/sticker_img_meta")
    fun getAvatarStickerImgMetaList(): Single<LineAvatarApiResponse.GetLineAvatarStickerImgMetaApiResponse>

    @GET("api/v1/my/avatars/pose_img_meta")
    fun getAvatarPoseImgMeta(): Single<LineAvatarApiResponse.GetLineAvatarPoseImgMetaApiResponse>

    /**
     * Uses POST so that the request object can be sent as a JSON body, and emits the decoded
     * preview response.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/avatars/pose_preview")
    fun getAvatarPosePreview(@Body body: RequestBodyForGetAvatarPosePreview): Single<LineAvatarApiResponse.GetLineAvatarPosePreviewApiResponse>

    /**
     * Posts the request object as JSON and emits the response type nested in
     * LineAvatarApiResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/my/avatars/sticker_url")
    fun getAvatarStickerUrl(@Body body: RequestBodyForGetAvatarStickerUrl): Single<LineAvatarApiResponse.GetLineAvatarStickerUrlApiResponse>
}

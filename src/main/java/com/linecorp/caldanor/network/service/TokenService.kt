/*
 * Trades a LineAuthBody for a LoginCredential by POST to api/v1/token, and deletes the token with
 * DELETE on that same path.
 */
package com.linecorp.caldanor.network.service

import com.linecorp.caldanor.model.LoginCredential
import com.linecorp.caldanor.network.request.LineAuthBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST

interface TokenService {
    @POST("api/v1/token")
    @Headers("Content-Type: application/json")
    suspend fun registerLineToken(@Body lineAuthBody: LineAuthBody): LoginCredential

    /**
     * With a Unit return, any response body is ignored, while a non-2xx status still throws.
     */
    @DELETE("api/v1/token")
    suspend fun deleteToken()
}

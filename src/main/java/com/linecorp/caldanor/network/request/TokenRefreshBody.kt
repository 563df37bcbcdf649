/*
 * Data class wrapping a single refresh token, declared without any serialization annotation.
 */
package com.linecorp.caldanor.network.request

data class TokenRefreshBody(val refreshToken: String)

/*
 * Error body holding an optional message and an error list, which is empty when the errors key is
 * absent.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val message: String?,
    var errors: List<Error> = emptyList()
) : ApiResponse()

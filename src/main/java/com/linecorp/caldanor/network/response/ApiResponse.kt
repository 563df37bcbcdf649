/*
 * Open serializable base for responses, with a nullable status that stays null when JSON omits it.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
open class ApiResponse {
    var status: Int? = null
}

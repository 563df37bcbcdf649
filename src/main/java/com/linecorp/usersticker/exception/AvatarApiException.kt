package com.linecorp.usersticker.exception

import com.linecorp.caldanor.model.LineAvatarApiResponse
import com.linecorp.caldanor.model.LineAvatarApiResult

/** The avatar server answered, but with an error [code] (see [LineAvatarApiResponse.StatusCode]). */
class AvatarApiException(val code: Long, message: String) : Exception("$message ($code)")

/** The result of a successful answer; an error answer throws [AvatarApiException]. */
fun <T : LineAvatarApiResult> LineAvatarApiResponse<T>.resultOrThrow(): T =
    if (isSuccess) requireNotNull(result) else throw AvatarApiException(code, message)

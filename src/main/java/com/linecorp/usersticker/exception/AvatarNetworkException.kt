package com.linecorp.usersticker.exception

/** An avatar call or an image download did not reach the server. */
class AvatarNetworkException(cause: Throwable) : Exception(cause)

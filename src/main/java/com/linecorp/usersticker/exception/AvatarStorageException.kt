package com.linecorp.usersticker.exception

/** Generated avatar stickers could not be stored in their folder. */
class AvatarStorageException(cause: Throwable) : Exception(cause)

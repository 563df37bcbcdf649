package com.linecorp.caldanor.model

import java.util.Locale

fun SellerStatus.toUserStatus(): UserStatus {
    // Case-insensitive match of the server status against the known values
    val lowercaseStatus = status.lowercase(Locale.US)
    // Locale.US keeps lowercasing independent of the device locale, so a locale with different
    // case rules cannot break the match.
    val validSellerStatusString = ValidSellerStatusString.values().firstOrNull {
        it.statusString.lowercase(Locale.US) == lowercaseStatus
    }
    return when (validSellerStatusString) {
        ValidSellerStatusString.SELLER_NOT_EXIST -> UserStatus.SellerNotExist(this)
        ValidSellerStatusString.EMAIL_NOT_VERIFIED -> UserStatus.EmailNotVerified(this)
        ValidSellerStatusString.AUTHOR_NAME_NOT_EXIST -> UserStatus.AuthorNameNotExist(this)
        ValidSellerStatusString.SUBMISSION_SUSPENDED -> UserStatus.SubmissionSuspended(this)
        ValidSellerStatusString.READY_FOR_SUBMISSION -> UserStatus.ReadyForSubmission(this)
        // Any status not listed in ValidSellerStatusString becomes Unknown instead of throwing.
        null -> UserStatus.Unknown(this)
    }
}

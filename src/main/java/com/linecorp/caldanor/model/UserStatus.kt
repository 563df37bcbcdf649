/*
 * Turns a server seller status into a sealed set of user states. toUserStatus compares the status
 * text with the known enum strings and wraps the original SellerStatus in the matching subclass,
 * so callers can still reach the raw data. Only NotLogin carries null.
 */
package com.linecorp.caldanor.model

import java.util.Locale

sealed class UserStatus(val rawSellerStatus: SellerStatus?) {
    object NotLogin : UserStatus(null)
    class SellerNotExist(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class EmailNotVerified(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class AuthorNameNotExist(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class SubmissionSuspended(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class ReadyForSubmission(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class Unknown(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
}

fun SellerStatus.toUserStatus(): UserStatus {
    // Case-insensitive match of the server status against the known values
    val lowercaseStatus = status.lowercase(Locale.US)
    // Locale.US keeps lowercasing the same on every device locale. A status that equals none of
    // the enum strings after lowercasing leaves this null.
    val validSellerStatusString = ValidSellerStatusString.values().firstOrNull {
        it.statusString.lowercase(Locale.US) == lowercaseStatus
    }
    // Adding an enum entry needs a new branch here, or the when is no longer exhaustive and will
    // not compile.
    return when (validSellerStatusString) {
        ValidSellerStatusString.SELLER_NOT_EXIST -> UserStatus.SellerNotExist(this)
        ValidSellerStatusString.EMAIL_NOT_VERIFIED -> UserStatus.EmailNotVerified(this)
        ValidSellerStatusString.AUTHOR_NAME_NOT_EXIST -> UserStatus.AuthorNameNotExist(this)
        ValidSellerStatusString.SUBMISSION_SUSPENDED -> UserStatus.SubmissionSuspended(this)
        ValidSellerStatusString.READY_FOR_SUBMISSION -> UserStatus.ReadyForSubmission(this)
        null -> UserStatus.Unknown(this)
    }
}

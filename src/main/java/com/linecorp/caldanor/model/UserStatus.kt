package com.linecorp.caldanor.model

/**
 * rawSellerStatus is null only for NotLogin. Every other case requires a non-null SellerStatus.
 */
sealed class UserStatus(val rawSellerStatus: SellerStatus?) {
    object NotLogin : UserStatus(null)
    class SellerNotExist(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class EmailNotVerified(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class AuthorNameNotExist(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class SubmissionSuspended(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class ReadyForSubmission(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
    class Unknown(rawSellerStatus: SellerStatus) : UserStatus(rawSellerStatus)
}

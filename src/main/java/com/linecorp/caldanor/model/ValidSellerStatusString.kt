/*
 * Lists the seller states, each paired with the exact string form held in statusString.
 */
package com.linecorp.caldanor.model

enum class ValidSellerStatusString(val statusString: String) {
    SELLER_NOT_EXIST("SellerNotExist"),
    EMAIL_NOT_VERIFIED("EmailNotVerified"),
    AUTHOR_NAME_NOT_EXIST("AuthorNameNotExist"),
    SUBMISSION_SUSPENDED("SubmissionSuspended"),
    READY_FOR_SUBMISSION("ReadyForSubmission"),
}

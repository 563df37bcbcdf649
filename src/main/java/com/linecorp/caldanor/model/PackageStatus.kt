/*
 * Lists a package's review and sale states, each paired with a lowercase status string, a display
 * string resource and a color resource. Several states share the pending or inactive colors.
 * IN_REVIEW and IN_REVIEW_UNDER_PROCESSING also share one label, so screens show them alike.
 */
package com.linecorp.caldanor.model

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import x9.R

enum class PackageStatus(
        val status: String,
        @StringRes val stringResId: Int,
        @ColorRes val colorResId: Int
) {
    EDITING("editing", R.string.package_status_editing,
            R.color.package_status_editing),

    WAITING_FOR_REVIEW("waiting_for_review", R.string.package_status_waiting_for_review, R.color.package_status_pending),
    IN_REVIEW("in_review", R.string.package_status_in_review, R.color.package_status_pending),
    IN_REVIEW_UNDER_PROCESSING("in_review_under_processing", R.string.package_status_in_review, R.color.package_status_pending),

    REJECTED("rejected", R.string.package_status_rejected, R.color.package_status_inactive),

    APPROVED("approved", R.string.package_status_approved, R.color.package_status_approved),

    READY_FOR_SALE("ready_for_sale", R.string.package_status_ready_for_sale, R.color.package_status_ready_for_sale),

    STOP_SALE("stop_sale", R.string.package_status_stop_sale, R.color.package_status_inactive),
    BANNED("banned", R.string.package_status_banned, R.color.package_status_inactive);

    companion object {
        /**
         * Matches against the constant's name, not its status field, and ignores case. For
         * example, "in_review" finds IN_REVIEW, and an unknown value yields null. Each status
         * string is its name in lowercase, so either form matches.
         */
        fun getEnum(status: String) = values().find { it.name.equals(status, ignoreCase = true) }
    }
}

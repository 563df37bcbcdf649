package com.linecorp.caldanor.model

import androidx.annotation.StringRes
import resources.R.string as StringIds

/**
 * How the campaign frame of a folder changed between two versions of it, with the message that
 * tells the user.
 */
enum class CampaignFrameDiff(@StringRes val messageStringRes: Int) {
    ADDED(StringIds.campaign_frame_added),
    REMOVED(StringIds.campaign_frame_removed),
    CHANGED(StringIds.campaign_frame_changed),
}

/**
 * Compares the frame of the campaign this folder joins with that of [other]; null when both show
 * the same frame (or none). Only campaigns with a frame image count.
 */
fun LanviLio.diffCampaignFrameWith(other: LanviLio): CampaignFrameDiff? {
    val before = participatingCampaign?.takeIf { it.hasFrameImage() }?.id
    val after = other.participatingCampaign?.takeIf { it.hasFrameImage() }?.id
    return when {
        before == after -> null
        before == null -> CampaignFrameDiff.ADDED
        after == null -> CampaignFrameDiff.REMOVED
        else -> CampaignFrameDiff.CHANGED
    }
}

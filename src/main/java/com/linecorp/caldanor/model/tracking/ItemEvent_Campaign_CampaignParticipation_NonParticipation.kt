/*
 * Fixed campaign-participation event whose name is nonParticipation rather than a caller-given
 * value.
 */
package com.linecorp.caldanor.model.tracking

object ItemEvent_Campaign_CampaignParticipation_NonParticipation :
    ItemEvent("package", "campaign", "campaignParticipation", "campaignId", "nonParticipation")

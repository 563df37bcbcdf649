/*
 * Works out, from a sticker package's raw status and its optional campaign, which single status
 * action the screen may offer and what status detail text to show, and maps each action to an
 * analytics event. The status is parsed once into packageStatus, and both statusAction and
 * getStatusDetailText branch on it. For approved or in-review packages they also branch on the
 * campaign and sale timing that getCampaignAndSaleStatus reports. getStatusDetailText needs a
 * Context to resolve string resources, and its private helper adds a sale schedule line when the
 * campaign has a formatted start date.
 */
package com.linecorp.caldanor.model

import android.content.Context
import analytics2.AnalyticsEvent
import app.screen.PackageStatusScreen
import kotlinx.collections.immutable.ImmutableList

data class StickerPackageInfo(
    val stickerPackage: StickerPackage,
    val stickerImageList: ImmutableList<StickerImage>,
    val displayPriceTier: PriceTier?, // This price is for display purpose only.
    val authorNameList: ImmutableList<AuthorName>,
    val participatingCampaign: Campaign?,
) {

    /**
     * Can be null, as the null branches below handle; in that case both statusAction and
     * getStatusDetailText yield null.
     */
    val packageStatus = PackageStatus.getEnum(stickerPackage.status)
    val isReadyForSale = packageStatus == PackageStatus.READY_FOR_SALE
    val isRejected = packageStatus == PackageStatus.REJECTED
    /**
     * A null result means no action is offered, which covers every editing, review, stopped and
     * banned state.
     */
    val statusAction = when (packageStatus) {
        PackageStatus.EDITING,
        PackageStatus.STOP_SALE,
        PackageStatus.WAITING_FOR_REVIEW,
        PackageStatus.IN_REVIEW,
        PackageStatus.IN_REVIEW_UNDER_PROCESSING,
        PackageStatus.BANNED -> {
            null
        }

        PackageStatus.REJECTED -> {
            StatusAction.OpenRejectionMessagePage
        }

        PackageStatus.APPROVED -> {
            // For approved packages: no campaign or a sale running now gives release, scheduled
            // but not started gives cancel, not yet scheduled gives schedule, and an ended sale
            // period gives nothing.
            when (stickerPackage.getCampaignAndSaleStatus(participatingCampaign)) {
                StickerPackageCampaignAndSaleStatus.NoCampaign -> {
                    StatusAction.ReleaseToSale
                }

                StickerPackageCampaignAndSaleStatus.SalePeriodEnded -> {
                    null
                }

                StickerPackageCampaignAndSaleStatus.SalePeriodNow -> {
                    StatusAction.ReleaseToSale
                }

                StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedButScheduledForSale -> {
                    StatusAction.CancelScheduledSale
                }

                StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedAndYetScheduledForSale -> {
                    StatusAction.ScheduleToSale
                }
            }
        }

        PackageStatus.READY_FOR_SALE -> {
            // Sharing needs a web store permalink, so a null or empty one offers no action.
            if (stickerPackage.webStorePermalink.isNullOrEmpty()) {
                null
            } else {
                StatusAction.Share
            }
        }

        null -> null
    }

    /**
     * Puts the formatted schedule line above the base text, for example "<scheduled text with
     * date>\n<status message>". When there is no campaign, no start date or an empty formatted
     * date, the base text comes back unchanged.
     */
    private fun attachCampaignSaleScheduleStatusToStatusDetailText(
        context: Context,
        baseStatusDetailText: String?,
        campaignSaleScheduleStatusStringResId: Int,
        participatingCampaign: Campaign?,
    ): String? {
        val formattedSaleScheduleInstant =
            participatingCampaign?.startsSaleOn?.localizedDateTimeString
        return if (formattedSaleScheduleInstant.isNullOrEmpty()) {
            baseStatusDetailText
        } else {
            listOf(
                context.getString(campaignSaleScheduleStatusStringResId, formattedSaleScheduleInstant),
                baseStatusDetailText,
            ).joinToString("\n")
        }
    }

    fun getStatusDetailText(context: Context): String? {
        // A missing status message becomes "", so every non-null status yields non-null text.
        // Joined results can then end in a bare newline, for example the auto-release line
        // followed by "\n".
        val baseStatusDetailText = stickerPackage.statusMessage ?: ""
        return when (packageStatus) {
            PackageStatus.BANNED,
            PackageStatus.EDITING,
            PackageStatus.READY_FOR_SALE,
            PackageStatus.REJECTED,
            PackageStatus.STOP_SALE -> {
                baseStatusDetailText
            }

            PackageStatus.APPROVED -> {
                // For approved packages an ended sale period replaces the status message entirely,
                // while the running and no-campaign cases keep it as is.
                when (stickerPackage.getCampaignAndSaleStatus(participatingCampaign)) {
                    StickerPackageCampaignAndSaleStatus.NoCampaign -> {
                        baseStatusDetailText
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodEnded -> {
                        context.getString(resources.R.string.sale_period_ended_status)
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodNow -> {
                        baseStatusDetailText
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedButScheduledForSale -> {
                        attachCampaignSaleScheduleStatusToStatusDetailText(
                            context,
                            baseStatusDetailText,
                            resources.R.string.scheduled_for_sale_status,
                            participatingCampaign,
                        )
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedAndYetScheduledForSale -> {
                        attachCampaignSaleScheduleStatusToStatusDetailText(
                            context,
                            baseStatusDetailText,
                            resources.R.string.not_yet_scheduled_for_sale_status,
                            participatingCampaign,
                        )
                    }
                }

            }

            // In review, auto-release adds its own line above the status message when there is no
            // campaign or the sale is running.
            PackageStatus.IN_REVIEW,
            PackageStatus.WAITING_FOR_REVIEW,
            PackageStatus.IN_REVIEW_UNDER_PROCESSING -> {
                when (stickerPackage.getCampaignAndSaleStatus(participatingCampaign)) {
                    StickerPackageCampaignAndSaleStatus.NoCampaign -> {
                        if (stickerPackage.isAutoRelease?.value == true) {
                            listOf(
                                context.getString(resources.R.string.auto_release_status),
                                baseStatusDetailText,
                            ).joinToString("\n")
                        } else {
                            baseStatusDetailText
                        }
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodEnded -> {
                        context.getString(resources.R.string.sale_period_ended_status)
                    }

                    StickerPackageCampaignAndSaleStatus.SalePeriodNow -> {
                        if (stickerPackage.isAutoRelease?.value == true) {
                            listOf(
                                context.getString(resources.R.string.auto_release_status),
                                baseStatusDetailText,
                            ).joinToString("\n")
                        } else {
                            baseStatusDetailText
                        }
                    }

                    // Both not-yet-started cases share one branch. The resource used depends only
                    // on auto-release, with the auto-release scheduled text when it is on and the
                    // not-yet-scheduled text otherwise, so scheduling state is ignored here.
                    StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedButScheduledForSale,
                    StickerPackageCampaignAndSaleStatus.SalePeriodYetStartedAndYetScheduledForSale -> {
                        attachCampaignSaleScheduleStatusToStatusDetailText(
                            context,
                            baseStatusDetailText,
                            if (stickerPackage.isAutoRelease?.value == true) {
                                resources.R.string.auto_release_scheduled_status
                            } else {
                                resources.R.string.not_yet_scheduled_for_sale_status
                            },
                            participatingCampaign,
                        )
                    }
                }
            }

            // An unparsed status yields no detail text at all, not an empty string.
            null -> {
                null
            }
        }
    }
}

/**
 * Only the schedule, cancel and release events carry the sticker type, while the rejection and
 * share events take no argument. Because this when is an exhaustive expression with no else
 * branch, any new StatusAction case must get a branch here.
 */
fun StatusAction.getActionEvent(stickerType: StickerType): AnalyticsEvent {
    return when (this) {
        StatusAction.ScheduleToSale -> {
            PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions.scheduleAction(
                stickerType,
            )
        }

        StatusAction.CancelScheduledSale -> {
            PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions
                .cancelScheduleAction(
                    stickerType,
                )
        }

        StatusAction.ReleaseToSale -> {
            PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions.releaseAction(
                stickerType,
            )
        }

        StatusAction.OpenRejectionMessagePage -> {
            PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions
                .confirmRejectMessageAction()
        }

        StatusAction.Share -> {
            PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions.shareAction()
        }
    }
}

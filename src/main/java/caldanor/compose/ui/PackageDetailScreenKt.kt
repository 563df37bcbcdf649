/*
 * Renders the detail form for one sticker package and hands every edit back to the caller.
 * PackageDetailScreen reads the package, the view model's UiState and an error map, and turns each
 * field into a labelled row. Clicking a row passes that field's current value to a callback. The
 * Scaffold shows an error screen, a loading screen or the scrollable form, depending on UiState.
 * In the form state the Next button stays disabled while the error map has any entry. Two
 * remembered flags show discard dialogs; the app bar buttons and the system back key set them, and
 * each dialog logs the choice before calling onBack or onClose.
 */
package caldanor.compose.ui

import analytics2.AnalyticsEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.extension.intToBoolean as isTrue
import app.ui.component.FullLoadingDialog
import app.ui.component.LabelledItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsAppBarIconButton
import app.ui.component.LcsBottomButton
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.CategoryType
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.model.getDisplayName
import com.linecorp.caldanor.model.viewmodel.CategoryTypeForView
import com.linecorp.caldanor.model.viewmodel.PackageDetailDataViewModel
import app.screen.StickerPackageDetail
import app.screen.StickerPackageDetail.StickerPackageDetailScreen.StickerPackageDetailEvents
import androidx.compose.ui.res.painterResource
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import resources.R
import screens.CommonErrorScreen
import screens.CommonLoadingScreen
import app.theme.PaletteColors.backgroundSecondary as ScreenBackgroundColor
import app.ui.component.LabelledItem as AppLabelledItem

/**
 * Holds no form data itself. The package, UiState and errorMessageMap come in as parameters, and
 * each row click only reports the current value, or the list of choices from uiState, to its
 * callback. A new value therefore appears only after the caller passes in an updated
 * stickerPackage. The only local state is the two dialog flags. isPremium reorders and changes
 * rows, isBackDialogOff only switches off the system back handler, and log receives events for the
 * app bar buttons and the dialog choices.
 */
@Composable
internal fun PackageDetailScreen(
    stickerPackage: StickerPackage,
    uiState: PackageDetailDataViewModel.UiState,
    isPremium: Boolean,
    isBackDialogOff: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onReloadClick: () -> Unit,
    onTitleItemClick: (List<StickerMeta>) -> Unit,
    onDescriptionItemClick: (List<StickerMeta>) -> Unit,
    onUsePhotoItemClick: (UsePhotoOption?) -> Unit,
    onIsAIGeneratedItemClick: (IsAIGenerated?) -> Unit,
    onPriceItemClick: (List<PriceTier>) -> Unit,
    onIsShowcasedItemClick: (IsShowCasedOption?) -> Unit,
    onAutoReleaseSettingClick: (IsAutoRelease?) -> Unit,
    onCopyrightItemClick: (String) -> Unit,
    onSellableAreaItemClick: () -> Unit,
    onCategoryItemCLick: (CategoryTypeForView, List<Category>) -> Unit,
    onSubscriptionParticipationItemClick: (SubscriptionParticipationOption?) -> Unit,
    onRevenueShareItemClick: (HasRevenueShare) -> Unit,
    onCombinationParticipationClick: (CombinationParticipation?) -> Unit,
    onNextClick: () -> Unit,
    errorMessageMap: ImmutableMap<String, ImmutableList<String>>,
    log: (AnalyticsEvent) -> Unit
) {
    // Set by the close icon and cleared only by the dialog's dismiss request. remember keeps it
    // across recompositions but not across a configuration change, since it is not
    // rememberSaveable.
    var isCloseDialogShown by remember { mutableStateOf(false) }
    // Both the system back key and the app bar back button set this flag, so both lead to the same
    // discard dialog.
    var isBackDialogShown by remember { mutableStateOf(false) }

    // Intercepts the system back key only while the form is shown and the caller has not set
    // isBackDialogOff. In Error or Loading, or with the flag on, the back press goes to whatever
    // callback is registered beneath this one.
    BackHandler(
        enabled = uiState is PackageDetailDataViewModel.UiState.Main && !isBackDialogOff
    ) {
        // Unlike the app bar back button, the system back key logs no event here.
        isBackDialogShown = true
    }

    // Its content lambda receives the inner paddings that keep content clear of the top bar. Only
    // the Main branch applies them; the error and loading screens get none.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    LcsAppBarBackButton(
                        onClick = {
                            isBackDialogShown = true

                            // log
                            log(StickerPackageDetailEvents.backEvent())
                        }
                    )
                },
                title = {},
                actions = {
                    LcsAppBarIconButton(
                        R.drawable.ic_close,
                        onClick = {
                            isCloseDialogShown = true

                            // log
                            log(StickerPackageDetailEvents.closeEvent())
                        }
                    )
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets
            )
        },
        backgroundColor = ScreenBackgroundColor
    ) { paddings ->
        // Contents
        when (uiState) {
            PackageDetailDataViewModel.UiState.Error -> {
                // The app bar stays above the error screen, so back and close still open their
                // dialogs. Reload goes straight to onReloadClick.
                CommonErrorScreen(
                    onReloadClick = onReloadClick
                )
            }

            PackageDetailDataViewModel.UiState.Loading -> {
                // No part of the form is drawn while loading, and the system back handler is off
                // in this state.
                CommonLoadingScreen()
            }

            is PackageDetailDataViewModel.UiState.Main -> {
                // scroll
                val scrollState = rememberScrollState()

                // The inner column takes all the height left over by weight(1f) and scrolls. This
                // keeps the Next button pinned to the bottom however long the form grows.
                Column(
                    modifier = Modifier
                        .padding(paddings)
                        .fillMaxSize()
                ) {
                    // contents
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(scrollState)
                            .padding(vertical = 10.dp)
                    ) {
                        // title
                        LabelledItem(
                            label = stringResource(R.string.package_detail_title_label),
                            value = StickerMeta.getDisplayStickerTitle(stickerPackage.stickerMetaList) ?: "",
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onTitleItemClick.invoke(stickerPackage.stickerMetaList) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "title")
                        )

                        // description
                        LabelledItem(
                            label = stringResource(R.string.package_detail_description_label),
                            value = StickerMeta.getDisplayStickerDescription(stickerPackage.stickerMetaList) ?: "",
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onDescriptionItemClick.invoke(stickerPackage.stickerMetaList) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "description")
                        )

                        // use photo
                        LabelledItem(
                            label = stringResource(R.string.package_detail_use_photo_label),
                            value = when (stickerPackage.usePhoto?.value) {
                                // The value has three cases because usePhoto is nullable: true and
                                // false show their own strings.
                                true -> stringResource(R.string.package_detail_use_photo_true)
                                false -> stringResource(R.string.package_detail_use_photo_false)
                                // An unset usePhoto shows an empty value, and the click still
                                // passes the null option to the callback.
                                null -> ""
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onUsePhotoItemClick.invoke(stickerPackage.usePhoto) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "use_photo")
                        )

                        // is ai generated
                        LabelledItem(
                            label = stringResource(R.string.package_detail_ai_generated_label),
                            value = when (stickerPackage.isAIGenerated?.value) {
                                // Same three-way mapping as the photo row. This is the only row
                                // that passes isRequired = false.
                                true -> stringResource(R.string.package_detail_ai_generated_true)
                                false -> stringResource(R.string.package_detail_ai_generated_false)
                                null -> ""
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onIsAIGeneratedItemClick.invoke(stickerPackage.isAIGenerated) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "is_ai_generated"),
                            isRequired = false
                        )

                        // Price Tier
                        LabelledItem(
                            label = stringResource(R.string.package_detail_price_label),
                            value = (uiState.uiData.priceTiers.find { pendingTier ->
                                pendingTier.tier == stickerPackage.tier
                            }?.price ?: ""),
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onPriceItemClick.invoke(uiState.uiData.priceTiers) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "pending_tier")
                        )

                        // is showcased
                        LabelledItem(
                            label = stringResource(R.string.package_detail_showcase_label),
                            value = when (stickerPackage.isShowcased?.value) {
                                // The price row just above shows the price of the
                                // uiData.priceTiers entry whose tier equals the package's tier. If
                                // no entry matches, it shows an empty value, and its click passes
                                // the whole tier list. This showcase row maps its option like the
                                // photo row.
                                true -> stringResource(R.string.package_detail_showcase_true)
                                false -> stringResource(R.string.package_detail_showcase_false)
                                null -> ""
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onIsShowcasedItemClick.invoke(stickerPackage.isShowcased) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "is_showcased")
                        )

                        // Revenue Share
                        LabelledItem(
                            label = stringResource(R.string.package_detail_revenue_share_label),
                            value = when (stickerPackage.hasRevenueShare.value) {
                                // hasRevenueShare is not nullable, so there is no empty case. This
                                // row also looks up no error key, so its errors never appear here.
                                false -> stringResource(R.string.package_detail_revenue_share_false)
                                true -> stringResource(R.string.package_detail_revenue_share_true)
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onRevenueShareItemClick.invoke(stickerPackage.hasRevenueShare) }
                        )

                        // auto release
                        LabelledItem(
                            label = stringResource(R.string.package_detail_auto_release_label),
                            value = when (stickerPackage.isAutoRelease?.value ?: false) {
                                // An unset isAutoRelease counts as false, so this row shows the
                                // "off" text instead of an empty value. The click still passes the
                                // possibly null object.
                                true -> stringResource(R.string.package_detail_auto_release_true)
                                false -> stringResource(R.string.package_detail_auto_release_false)
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onAutoReleaseSettingClick.invoke(stickerPackage.isAutoRelease) }
                        )

                        // copyright
                        LabelledItem(
                            label = stringResource(R.string.package_detail_copyright_label),
                            value = stickerPackage.copyright,
                            enabled = true,
                            arrowOn = true,
                            onItemClick = { onCopyrightItemClick.invoke(stickerPackage.copyright) },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "copyright")
                        )

                        // sellableArea
                        LabelledItem(
                            label = stringResource(R.string.package_detail_sellable_area_label),
                            value = if (stickerPackage.allArea.isTrue()) {
                                // Example: allArea is not true, 3 area codes are chosen, and the
                                // sellable areas hold 5 and 7 countries. The row then shows the
                                // selected text followed by "(3/12)". The denominator counts
                                // countries across all areas, not areas. The click calls its
                                // callback with no argument.
                                stringResource(R.string.package_detail_sellable_area_all)
                            } else {
                                "${stringResource(R.string.package_detail_sellable_area_selected)} (${stickerPackage.areaCodes.size}/${uiState.uiData.sellableAreas.sumOf { sellableArea -> sellableArea.countryList.size }})"
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = onSellableAreaItemClick,
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "areas")
                        )

                        // taste category
                        LabelledItem(
                            label = stringResource(R.string.package_detail_taste_category_label),
                            value = when (val category = stickerPackage.getCategory(CategoryType.TASTE)) {
                                // A missing taste category shows the not-selected text. Otherwise
                                // the name is found by looking the category up in
                                // uiData.tasteCategories. The click passes that same list with the
                                // Taste view type.
                                null -> stringResource(R.string.package_detail_category_not_selected)
                                else -> uiState.uiData.tasteCategories.getDisplayName(category)
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = {
                                onCategoryItemCLick.invoke(
                                    CategoryTypeForView.Taste,
                                    uiState.uiData.tasteCategories
                                )
                            }
                        )

                        // character category
                        LabelledItem(
                            label = stringResource(R.string.package_detail_character_category_label),
                            value = when (val category = stickerPackage.getCategory(CategoryType.CHARACTER)) {
                                // Works like the taste row, but uses CategoryType.CHARACTER and
                                // uiData.characterCategories.
                                null -> stringResource(R.string.package_detail_category_not_selected)
                                else -> uiState.uiData.characterCategories.getDisplayName(category)
                            },
                            enabled = true,
                            arrowOn = true,
                            onItemClick = {
                                onCategoryItemCLick.invoke(
                                    CategoryTypeForView.Character,
                                    uiState.uiData.characterCategories
                                )
                            }
                        )

                        // The combination row appears once. For premium packages it sits here,
                        // above the subscription row; otherwise it sits below it. The two copies
                        // are otherwise identical.
                        if (isPremium) {
                            // Combination
                            LabelledItem(
                                label = stringResource(R.string.package_detail_combination_label),
                                enabled = true,
                                arrowOn = true,
                                onItemClick = {
                                    onCombinationParticipationClick.invoke(
                                        stickerPackage.combinationParticipation
                                    )
                                },
                                value = if (stickerPackage.combinationParticipation?.value == true) {
                                    // Only an explicit true shows the participating text.
                                    stringResource(R.string.package_detail_combination_true)
                                } else {
                                    // Both false and an unset option show this text; there is no
                                    // empty case here.
                                    stringResource(R.string.package_detail_combination_false)
                                }
                            )
                        }

                        // subscription participation
                        LabelledItem(
                            label = stringResource(R.string.package_detail_subscription_label),
                            value = (when (stickerPackage.subscriptionParticipation?.value) {
                                // Same three-way mapping as the other nullable options, with null
                                // shown as an empty value.
                                true -> stringResource(R.string.package_detail_subscription_true)
                                false -> stringResource(R.string.package_detail_subscription_false)
                                null -> ""
                            }),
                            enabled = !isPremium,
                            arrowOn = !isPremium,
                            onItemClick = {
                                onSubscriptionParticipationItemClick.invoke(
                                    stickerPackage.subscriptionParticipation
                                )
                            },
                            modifier = Modifier.padding(
                                top = (if (isPremium) 5 else 0).dp
                            ),
                            description = if (isPremium) {
                                // For premium packages this row is passed enabled = false and no
                                // arrow. It also gets 5dp of top spacing after the combination row
                                // and carries this explanatory note.
                                stringResource(R.string.package_detail_subscription_description)
                            } else {
                                // Non-premium packages get no note, no extra spacing, and an
                                // enabled row with an arrow.
                                null
                            },
                            errorTextList = lookupErrorMessage(errorMessageMap, key = "subscription")
                        )

                        // Non-premium placement of the combination row, after the subscription
                        // row.
                        if (!isPremium) {
                            // combination
                            LabelledItem(
                                label = stringResource(R.string.package_detail_combination_label),
                                enabled = true,
                                arrowOn = true,
                                onItemClick = {
                                    onCombinationParticipationClick.invoke(
                                        stickerPackage.combinationParticipation
                                    )
                                },
                                value = if (stickerPackage.combinationParticipation?.value == true) {
                                    stringResource(R.string.package_detail_combination_true)
                                } else {
                                    stringResource(R.string.package_detail_combination_false)
                                }
                            )
                        }

                        // The campaign row needs both a premium package and a participating
                        // campaign. It passes no enabled flag or click, so the wrapper's defaults
                        // apply: enabled = false, a no-op click and no arrow. It still shows
                        // errors stored under campaign_id.
                        if (isPremium && uiState.uiData.participatingCampaign != null) {
                            // Campaign
                            LabelledItem(
                                label = stringResource(R.string.package_detail_campaign_label),
                                value = uiState.uiData.participatingCampaign.title,
                                arrowOn = false,
                                description = stringResource(id = R.string.package_detail_campaign_description),
                                errorTextList = lookupErrorMessage(errorMessageMap, key = "campaign_id")
                            )
                        }
                    }

                    // Next
                    LcsBottomButton(
                        text = stringResource(id = R.string.package_detail_next),
                        onClick = onNextClick,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = errorMessageMap.isEmpty()
                    )
                }

                // loading
                if (uiState.isFullLoading) {
                    // Composed after the form so it sits on top of it while uiState.isFullLoading
                    // holds; the form stays composed underneath. The Next button just above is
                    // enabled only when errorMessageMap has no entries at all. A key mapped to an
                    // empty list still disables it. A key that no row looks up also disables it,
                    // without being shown anywhere.
                    FullLoadingDialog()
                }
            }
        }
    }

    // Placed outside the Scaffold, so it can appear over any UiState. The system back handler
    // works only in Main, but the app bar back button can open this dialog in every state.
    if (isBackDialogShown) {
        // Confirming logs the discard event and calls onBack without clearing isBackDialogShown.
        // The dismiss request clears the flag, and the cancel action logs its own event.
        showActionableAlertDialog(
            onDismissRequest = {
                // 닫기
                isBackDialogShown = false
            },
            onActionClick = {
                // log
                log(
                    StickerPackageDetail.ConfirmDiscardDialog.ConfirmDiscardDialogEvents.deleteEvent()
                )
                onBack.invoke()
            },
            dismissAction = {
                // log
                log(
                    StickerPackageDetail.ConfirmDiscardDialog.ConfirmDiscardDialogEvents.cancelEvent()
                )
            },
            title = stringResource(id = R.string.discard_dialog_title),
            text = stringResource(id = R.string.discard_dialog_back_message),
            actionButtonText = stringResource(id = R.string.discard_dialog_confirm),
            buttonType = ButtonKind.DangerAction
        )
    }

    if (isCloseDialogShown) {
        // Built the same way as the back dialog, but with the close message. Confirming logs the
        // same discard event and calls onClose, so the logged events alone do not show which exit
        // was taken.
        showActionableAlertDialog(
            onDismissRequest = {
                // 닫기
                isCloseDialogShown = false
            },
            onActionClick = {
                // log
                log(
                    StickerPackageDetail.ConfirmDiscardDialog.ConfirmDiscardDialogEvents.deleteEvent()
                )
                onClose.invoke()
            },
            dismissAction = {
                // log
                log(
                    StickerPackageDetail.ConfirmDiscardDialog.ConfirmDiscardDialogEvents.cancelEvent()
                )
            },
            title = stringResource(id = R.string.discard_dialog_title),
            text = stringResource(id = R.string.discard_dialog_close_message),
            actionButtonText = stringResource(id = R.string.discard_dialog_confirm),
            buttonType = ButtonKind.DangerAction
        )
    }
}

// Falls back to an empty list when the key has no error messages.
private fun lookupErrorMessage(
    errorMessageMap: Map<String, ImmutableList<String>>,
    key: String
): ImmutableList<String> {
    // A key that is present returns its own list even when that list is empty. Only an absent key
    // gets a new empty list.
    return errorMessageMap.getOrDefault(key, persistentListOf())
}

/**
 * A row of the form: its label, its value, an arrow when it opens a picker, an optional note under
 * it, and the messages of its field's errors.
 */
@Composable
private fun LabelledItem(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    arrowOn: Boolean = false,
    onItemClick: () -> Unit = {},
    errorTextList: ImmutableList<String> = persistentListOf(),
    isRequired: Boolean = true,
    description: String? = null,
) {
    // Passes the arguments under the component's names: arrowOn becomes showIcon, description
    // becomes subLabelText, and the error list becomes notices after toPersistentList. The arrow
    // painter is loaded for every row, and showIcon alone decides whether it appears. The defaults
    // leave a row disabled, without an arrow and with a no-op click unless the caller overrides
    // them.
    AppLabelledItem(
        labelText = label,
        valueText = value,
        modifier = modifier,
        enabled = enabled,
        onClick = onItemClick,
        showIcon = arrowOn,
        icon = painterResource(R.drawable.ic_setting_arrow),
        notices = errorTextList.toPersistentList(),
        subLabelText = description,
    )
}

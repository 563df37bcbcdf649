/*
 * Renders the sticker-list screen for one LanviLio: everything it shows arrives as parameters, and
 * every user action leaves through callbacks. A single ModalBottomSheetLayout hosts one of three
 * sheet contents, chosen by the local sheetState, so each path that opens the sheet sets
 * sheetState first and then launches bottomSheetState.show(). Wide layouts use a dropdown menu for
 * the edit actions instead of the sheet, and tablets show the SeldaNex condition as an alert
 * dialog. One-shot effects from two view-model flows become toasts, dialogs or sheets, while
 * queued import-image effects wait until a first-sticker or ready-to-sell dialog has been
 * dismissed.
 */
package app.stickerlist

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import com.linecorp.caldanor.model.viewmodel.asStickerGridItems
import app.R
import app.seldanex.SeldaNexBottomSheet
import app.seldanex.SeldaNexHandler
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsBottomButton
import app.ui.component.snackbarHost
import app.ui.component.StickerLimitErrorDialogHost
import app.ui.component.rememberStickerLimitErrorDialogHostState
import app.compose.layout.WindowBreakpoint
import app.compose.layout.effectiveIsTabletLayout
import app.compose.layout.useAdaptiveLayout
import app.theme.PaletteColors
import app.theme.ButtonColors
import app.theme.TextStyles
import app.extension.getParenthesizedString
import app.extension.handleError
import app.screen.StickerFolderScreen
import analytics2.AnalyticsEvent
import sticker.error.StickerException
import effect.FlowCollectEffect
import compose.extension.rippleClickable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// Campaign with the least remaining registration time; campaigns without one come last.
private fun List<Campaign>.selectEarliestCampaign(): Campaign? {
    // The current time is read once, so every campaign is measured against the same instant;
    // because it is read during composition, the choice is recomputed on each recomposition.
    val now = Iso8601DateTime.now
    // Example: remaining times of 5000, null and 2000 ms pick the 2000 ms campaign. If all are
    // null, the first campaign is returned, since minWithOrNull keeps the earliest of equal
    // elements. An empty list gives null.
    return minWithOrNull(
        compareBy(nullsLast(naturalOrder())) { it.getRemainingRegistrationTimeMs(now) },
    )
}

@Composable
private fun getHeaderTitle(type: StickerType): String {
    // Only ANIMATION gets its own title; every other StickerType falls through to the static
    // title.
    return if (type == StickerType.ANIMATION) {
        stringResource(R.string.sticker_list_title_animation)
    } else {
        stringResource(
            R.string.sticker_list_title_static,
        )
    }
}

@Composable
private fun NoticeText(
    hasCampaign: Boolean,
    text: String,
    modifier: Modifier = Modifier,
) {
    // Leaves room for the campaign floating bar at the bottom.
    val bottomPadding =
        if (hasCampaign) {
            // The extra space is the floating bar's height resource added to the base 18 dp gap,
            // so the last line of text stays visible above the bar that overlays the bottom of the
            // screen.
            18.dp + dimensionResource(R.dimen.campaign_floating_bar_height)
        } else {
            18.dp
        }
    Text(
        text = text,
        modifier =
            modifier
                .padding(bottom = bottomPadding)
                .padding(horizontal = dimensionResource(R.dimen.sticker_list_horizontal_padding)),
        color = PaletteColors.textTertiary,
        fontSize = 11.sp,
        lineHeight = 18.sp,
    )
}

@Composable
private fun LanviLioDescription(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shows a bold label above a bordered, clickable box holding the description text. The whole
    // box, not just the text, takes the click.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.sticker_list_horizontal_padding)),
    ) {
        Text(
            text = stringResource(R.string.sticker_group_description_label),
            modifier = Modifier.padding(bottom = 4.dp),
            color = PaletteColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        // rippleClickable comes before background, border and padding, so the click and ripple
        // cover the full box, including the 12 dp inner padding.
        Text(
            text = text,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .rippleClickable(onClick = onClick)
                    .background(PaletteColors.backgroundSecondary)
                    .border(1.dp, PaletteColors.border)
                    .padding(12.dp),
            color = PaletteColors.textPrimary,
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun LanviLioEditDropdownMenu(
    expanded: Boolean,
    count: Int,
    onDismissRequest: () -> Unit,
    onChangeOrderClick: () -> Unit,
    onSelectMultipleClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // The negative x offset moves the menu 8 dp to the left of its anchor, which is the edit
    // button's Box in the app bar.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        offset = DpOffset(x = (-8).dp, y = 0.dp),
    ) {
        // 순서 변경
        DropdownMenuItem(onClick = onChangeOrderClick, enabled = count > 1) {
            // Reordering is enabled only when count > 1, because a single sticker has nothing to
            // reorder.
            Text(text = stringResource(R.string.change_sticker_order))
        }

        // Multi-select needs at least one sticker. The delete item below has no enabled check, so
        // it stays available even when the group is empty.
        DropdownMenuItem(onClick = onSelectMultipleClick, enabled = count > 0) {
            Text(text = stringResource(R.string.select_multiple_stickers))
        }

        // 삭제
        DropdownMenuItem(onClick = onDeleteClick) {
            Text(text = stringResource(R.string.delete_sticker_group))
        }
    }
}

/**
 * Sheet visibility, sheet content, edit-menu expansion and dialog tracking are kept as local
 * state. Everything else, including the stickers and capacity values, is read from the parameters
 * on each recomposition.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun StickerListScreen(
    alertDialogHostState: StickerListAlertDialogState,
    snackbarHostState: SnackbarHostState,
    campaigns: ImmutableList<Campaign>,
    onCampaignHeaderClick: (campaign: Campaign) -> Unit,
    onCampaignFloatingBarClick: () -> Unit,
    lanviLio: LanviLio,
    stickers: ImmutableList<StickerImage>,
    packageCapacityCandidates: ImmutableList<Int>,
    packageCapacity: Int,
    uiEffectFlow: Flow<StickerListViewModel.UiEffect>,
    pendingImportImageUiEffectStateFlow: StateFlow<List<StickerListViewModel.UiEffect>>,
    onMainImageClick: () -> Unit,
    onEditTitleClick: () -> Unit,
    onDescriptionClick: () -> Unit,
    onStickerClick: (sticker: StickerImage) -> Unit,
    onAddStickerClick: () -> Unit,
    onRequestForPublishClick: () -> Unit,
    onPackageCapacityClick: (count: Int) -> Unit,
    onChangeStickerOrderClick: () -> Unit,
    onSelectMultipleStickerClick: () -> Unit,
    onDeleteLanviLioConfirm: () -> Unit,
    onBackPressed: () -> Unit,
    toastMessage: (message: String) -> Unit,
    onPendingImportImageUiEffectProcessed: (processed: StickerListViewModel.UiEffect) -> Unit,
    stickerType: StickerType,
    seldaNexHandler: SeldaNexHandler,
    onRequestPermissionClick: (StickerImage) -> Unit,
    onOpenAppSetting: () -> Unit,
    onEditAnimatedBottomSheetVisibility: (
        stickerImage: StickerImage,
        visible: Boolean,
    ) -> Unit,
    stickerManipulationEffectFlow: Flow<StickerManipulationViewModel.Effect>,
    toastError: (throwable: Throwable) -> Unit,
    log: (AnalyticsEvent) -> Unit,
) {
    // With skipHalfExpanded set, the sheet moves only between hidden and fully expanded, so show()
    // never stops at a half-open state.
    val bottomSheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true,
        )
    val scope = rememberCoroutineScope()

    // The header shows only the campaign whose registration ends soonest. A non-empty list always
    // yields a campaign here, so the header and the floating bar appear together.
    val campaign = campaigns.selectEarliestCampaign()
    val hasCampaign = campaigns.isNotEmpty()

    val scrollState = rememberScrollState()
    val stickerLimitErrorDialogState = rememberStickerLimitErrorDialogHostState()
    val context = LocalContext.current
    // Read during composition, so a window resize that crosses the expanded breakpoint switches
    // the edit button between the dropdown and the bottom sheet.
    val isExpandedWidth = useAdaptiveLayout(WindowBreakpoint.EXPANDED)

    // Used only on expanded-width layouts. Each dropdown action resets it to false before running
    // its callback, so the menu closes first.
    var isEditMenuExpanded by remember { mutableStateOf(false) }

    // Chooses the sheet content. It starts at None, the edit sheet, and is overwritten right
    // before each show(), so an old value never reaches a newly opened sheet.
    var sheetState by remember { mutableStateOf<SeldaNex2>(SeldaNex2.None) }
    // Reads sheetState inside derivedStateOf, so the shape updates when the content type changes.
    // Only the SeldaNex condition sheet gets rounded top corners; the edit and count sheets stay
    // rectangular.
    val sheetShape by remember {
        derivedStateOf<Shape> {
            if (sheetState is SeldaNex2.Condition2) {
                RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
            } else {
                RectangleShape
            }
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            when (val content = sheetState) {
                SeldaNex2.None -> {
                    // Padding for the navigation bar keeps the sheet's buttons clear of the system
                    // navigation area.
                    val contentPadding = WindowInsets.navigationBars.asPaddingValues()
                    LanviLioEditBottomSheet(
                        stickers.size,
                        {
                            // hide() is a suspend call, so it runs in the remembered scope while
                            // the callback continues at once. The order or select screen can open
                            // while the sheet is still animating away.
                            scope.launch { bottomSheetState.hide() }
                            onChangeStickerOrderClick()
                        },
                        {
                            scope.launch { bottomSheetState.hide() }
                            onSelectMultipleStickerClick()
                        },
                        {
                            scope.launch { bottomSheetState.hide() }
                            // Logs the delete event first, then asks the host to show a
                            // confirmation. The actual deletion runs only if
                            // onDeleteLanviLioConfirm is invoked from that dialog.
                            log(StickerFolderScreen.EditBottomSheet.EditBottomSheetEvents.deletePackageEvent(stickerType))
                            alertDialogHostState.setAlertDialog(
                                StickerListAlertDialog.LanviLioDeleteConfirm(onDeleteLanviLioConfirm),
                            )
                        },
                        contentPadding,
                    )
                }

                // Shown when the view model emits ShowStickerCountSelectBottomSheet, which sets
                // this state before opening the sheet.
                SeldaNex2.StickerCountSelect -> {
                    val contentPadding = WindowInsets.navigationBars.asPaddingValues()
                    SelectPackageCapacityBottomSheet(
                        packageCapacity,
                        packageCapacityCandidates,
                        { count ->
                            onPackageCapacityClick(count)
                            // The chosen count is reported before the hide is launched, so the
                            // callback does not wait for the sheet animation.
                            scope.launch { bottomSheetState.hide() }
                        },
                        contentPadding,
                    )
                }

                is SeldaNex2.Condition2 -> {
                    // The SeldaNex sheet gets a close callback that only hides the sheet.
                    // sheetState keeps the Condition2 value, which the visibility effect below
                    // still reads.
                    SeldaNexBottomSheet(
                        content.condition,
                        seldaNexHandler,
                        onRequestPermissionClick,
                        onOpenAppSetting,
                        { scope.launch { bottomSheetState.hide() } },
                    )
                }
            }
            BackHandler(enabled = bottomSheetState.isVisible) {
                // BackHandler is enabled only while the sheet is visible, so a back press hides
                // the sheet first and reaches onBackPressed only when no sheet is showing.
                scope.launch { bottomSheetState.hide() }
            }
        },
        modifier = Modifier.fillMaxSize(),
        sheetState = bottomSheetState,
        sheetShape = sheetShape,
    ) {
        Scaffold(
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
            topBar = {
                LcsAppBar(
                    backgroundColor = Color.White,
                    navigationIcon = {
                        LcsAppBarBackButton(onClick = onBackPressed)
                    },
                    title = {
                        Text(
                            text = getHeaderTitle(stickerType),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyles.appBarTitle,
                        )
                    },
                    actions = {
                        Box {
                            // The edit button is disabled when there are no stickers. On wide
                            // layouts it expands the dropdown; otherwise it sets the edit content
                            // and then opens the sheet, always in that order.
                            TextButton(
                                onClick = {
                                    log(StickerFolderScreen.PackageScreen.PackageScreenEvents.editEvent(stickerType))
                                    if (isExpandedWidth) {
                                        // The dropdown is placed in the same Box as the button, so
                                        // it opens anchored to the button.
                                        isEditMenuExpanded = true
                                    } else {
                                        sheetState = SeldaNex2.None
                                        scope.launch { bottomSheetState.show() }
                                    }
                                },
                                enabled = stickers.isNotEmpty(),
                                colors = ButtonColors.toolbarGreenTextButtonColors(),
                            ) {
                                Text(text = stringResource(R.string.edit))
                            }
                            // Wide layouts show the edit actions as a dropdown instead of a bottom sheet.
                            if (isExpandedWidth) {
                                LanviLioEditDropdownMenu(
                                    expanded = isEditMenuExpanded,
                                    count = stickers.size,
                                    onDismissRequest = { isEditMenuExpanded = false },
                                    onChangeOrderClick = {
                                        isEditMenuExpanded = false
                                        onChangeStickerOrderClick()
                                    },
                                    onSelectMultipleClick = {
                                        isEditMenuExpanded = false
                                        onSelectMultipleStickerClick()
                                    },
                                    onDeleteClick = {
                                        isEditMenuExpanded = false
                                        log(StickerFolderScreen.EditBottomSheet.EditBottomSheetEvents.deletePackageEvent(stickerType))
                                        alertDialogHostState.setAlertDialog(
                                            StickerListAlertDialog.LanviLioDeleteConfirm(onDeleteLanviLioConfirm),
                                        )
                                    },
                                )
                            }
                        }
                    },
                    elevation = 1.dp,
                    windowInsets = AppBarDefaults.topAppBarWindowInsets,
                )
            },
            bottomBar = {
                LcsBottomButton(
                    stringResource(R.string.request_for_publish),
                    onRequestForPublishClick,
                    Modifier.fillMaxWidth(),
                    packageCapacity >= (packageCapacityCandidates.minOrNull() ?: 8),
                )
            },
            snackbarHost = {
                snackbarHost(snackbarHostState, Modifier.padding(16.dp), true)
            },
            backgroundColor = Color.White,
        ) { paddings ->
            Box(
                modifier =
                    Modifier
                        .padding(paddings)
                        .fillMaxSize(),
            ) {
                // The campaign header, main sticker, description, grid and notice scroll as one
                // column, while the floating bar sits outside it and stays fixed.
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState),
                ) {
                    // AnimatedContent animates between campaigns and also when the campaign
                    // appears or disappears, because a null target renders nothing.
                    AnimatedContent(targetState = campaign) { targetCampaign ->
                        if (targetCampaign != null) {
                            Column {
                                CampaignHeader(targetCampaign, { onCampaignHeaderClick(targetCampaign) })
                                Spacer(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(6.dp)
                                            .background(PaletteColors.backgroundSecondary),
                                )
                            }
                        }
                    }
                    // The sticker type passed here is the screen's stickerType parameter, while
                    // the grid and notice below read lanviLio.stickerType.
                    MainStickerSection(stickerType, lanviLio, onMainImageClick, onEditTitleClick)
                    LanviLioDescription(
                        text = lanviLio.description,
                        onClick = onDescriptionClick,
                        modifier = Modifier.padding(top = 20.dp, bottom = 4.dp),
                    )
                    StickerGrid(
                        stickers.asStickerGridItems(lanviLio.stickerType),
                        onStickerClick,
                        onAddStickerClick,
                        Modifier.fillMaxWidth(),
                    )
                    // Only ANIMATION gets the animation notice; all other types get the static
                    // notice.
                    val noticeText =
                        if (lanviLio.stickerType == StickerType.ANIMATION) {
                            stringResource(R.string.sticker_list_notice_animation)
                        } else {
                            stringResource(R.string.sticker_list_notice_static)
                        }
                    NoticeText(hasCampaign, noticeText)
                }
                // Drawn after the Column in the same Box, so it overlays the bottom of the
                // scrolling content. The boolean passed tells the bar whether lanviLio already has
                // a participating campaign.
                if (hasCampaign) {
                    CampaignBottomFloatingBar(
                        lanviLio.participatingCampaign != null,
                        onCampaignFloatingBarClick,
                        Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
        }
    }

    // Both dialog hosts sit outside the sheet layout, so their dialogs can appear whether or not
    // the sheet is open.
    StickerListAlertDialogHost(alertDialogHostState)
    StickerLimitErrorDialogHost(stickerLimitErrorDialogState)

    // Keyed on both visibility and content, so it runs whenever either changes. Only the
    // Condition2 sheet reports visibility, along with its sticker image; changes to the edit and
    // count sheets report nothing.
    LaunchedEffect(bottomSheetState.isVisible, sheetState) {
        (sheetState as? SeldaNex2.Condition2)
            ?.let {
                onEditAnimatedBottomSheetVisibility(it.condition.stickerImage, bottomSheetState.isVisible)
            }
    }

    // Read during composition and captured by onUiEffect, so the choice between a tablet dialog
    // and a phone sheet follows the current layout.
    val isTablet = effectiveIsTabletLayout()
    // Shared by the live effect flow and the pending import-image queue, so each effect is handled
    // the same way whichever path delivers it.
    val onUiEffect: (StickerListViewModel.UiEffect) -> Unit = { effect ->
        when (effect) {
            is StickerListViewModel.UiEffect.HandleApiError -> {
                handleError(effect.throwable, context, toastMessage = toastMessage)
            }

            is StickerListViewModel.UiEffect.ShowAlertDialog -> {
                alertDialogHostState.setAlertDialog(effect.dialog)
            }

            // Sets the sheet content before launching show(), so the sheet opens on the capacity
            // picker.
            StickerListViewModel.UiEffect.ShowStickerCountSelectBottomSheet -> {
                sheetState = SeldaNex2.StickerCountSelect
                scope.launch { bottomSheetState.show() }
            }

            StickerListViewModel.UiEffect.HandleUnknownError -> {
                toastMessage(context.getParenthesizedString())
            }

            is StickerListViewModel.UiEffect.HandleStickerLimitError -> {
                stickerLimitErrorDialogState.setError(effect.throwable)
            }

            is StickerListViewModel.UiEffect.HandleExceedStickerInGroupLimit -> {
                toastMessage(context.getString(R.string.error_exceed_sticker_in_group_limit))
            }

            is StickerListViewModel.UiEffect.HandleExceedTotalStickerInAppLimit -> {
                toastMessage(context.getString(R.string.error_exceed_total_sticker_limit))
            }

            is StickerListViewModel.UiEffect.HandleImportImageError -> {
                toastMessage(context.getString(R.string.error_import_image))
            }

            StickerListViewModel.UiEffect.HandleNotEnoughSpaceOnStorageError -> {
                toastMessage(context.getString(R.string.error_not_enough_storage))
            }

            is StickerListViewModel.UiEffect.ShowSeldaNexSheet -> {
                // On tablets the condition is shown as an alert dialog and the bottom sheet is not
                // touched; on phones it becomes sheet content.
                if (isTablet) {
                    alertDialogHostState.setAlertDialog(
                        StickerListAlertDialog.SeldaNexForTablet(
                            effect.stickerProjectCondition,
                            seldaNexHandler,
                            onRequestPermissionClick,
                            onOpenAppSetting,
                        ),
                    )
                } else {
                    sheetState = SeldaNex2.Condition2(effect.stickerProjectCondition)
                    scope.launch { bottomSheetState.show() }
                }
            }

            is StickerListViewModel.UiEffect.ShowNoStickerForMainSticker -> {
                alertDialogHostState.setAlertDialog(StickerListAlertDialog.NoStickerForMainSticker)
            }
        }
    }

    // Every effect from the view model's one-shot flow goes through onUiEffect as it arrives.
    FlowCollectEffect(uiEffectFlow) { effect ->
        onUiEffect(effect)
    }

    val dialog = alertDialogHostState.getAlertDialog()
    // Holds the dialog seen on the previous run of the effect below, so a change from one dialog
    // to none can be detected.
    var dialogState by remember { mutableStateOf<StickerListAlertDialog?>(null) }
    // Gates the pending queue. Nothing in this screen sets it back to false, so once opened it
    // stays open for as long as the composable is remembered.
    var isOpen by remember { mutableStateOf(false) }

    // Becomes true once a first-sticker or ready-to-sell dialog has been dismissed.
    LaunchedEffect(dialog) {
        // Example: the previous dialog was FirstSticker and the current one is null, so the gate
        // opens. A change from ReadyToSell to some other dialog leaves it closed, and either way
        // dialogState then records the new dialog.
        if ((dialogState is StickerListAlertDialog.FirstSticker || dialogState is StickerListAlertDialog.ReadyToSell) &&
            dialog == null
        ) {
            isOpen = true
        }
        dialogState = dialog
    }

    // Until a value is collected the list is empty, so nothing is processed. Collection follows
    // the lifecycle, so queued effects wait while the screen is not at least started.
    val pendingEffects by pendingImportImageUiEffectStateFlow.collectAsStateWithLifecycle(initialValue = emptyList())

    // Restarts whenever the list or the gate changes. Only the head is handled in each run, and it
    // is then reported as processed, so a later emission of the shortened list triggers the next
    // one.
    LaunchedEffect(pendingEffects, isOpen) {
        val effect = pendingEffects.firstOrNull()
        if (isOpen && effect != null) {
            onUiEffect(effect)
            onPendingImportImageUiEffectProcessed(effect)
        }
    }

    // Duplication errors that are StickerException go to the sticker-limit dialog, and all other
    // throwables become a toast. Deletion errors always toast, and every other manipulation effect
    // is ignored.
    FlowCollectEffect(stickerManipulationEffectFlow) { manipulationEffect ->
        when (manipulationEffect) {
            is StickerManipulationViewModel.Effect.HandleDuplicationError -> {
                when (val throwable = manipulationEffect.throwable) {
                    is StickerException ->
                        stickerLimitErrorDialogState.setError(
                            throwable,
                        )

                    else -> toastError(throwable)
                }
            }

            is StickerManipulationViewModel.Effect.HandleDeletionError -> {
                toastError(manipulationEffect.throwable)
            }

            else -> Unit
        }
    }
}

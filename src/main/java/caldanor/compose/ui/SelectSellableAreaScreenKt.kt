/*
 * Renders the sellable-area picker: a top bar with back and Done actions, a description, optional
 * notice texts, an all-areas/specific-areas radio pair, and a list of expandable regions whose
 * countries can be checked. The radio choice lives in a remembered MutableState created in
 * SelectSellableAreaScreen and shared with the app bar and content, while per-country checks are
 * written straight into the SnapshotStateMap values held by uiState. Both the system back gesture
 * and the toolbar back button compare the radio choice with uiState and either leave at once or
 * raise a discard dialog. Done hands the radio choice and uiState.selectedCountyCodes to
 * onCompleteClick.
 */
package caldanor.compose.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.model.SellableArea
import com.linecorp.caldanor.model.SellableCountry
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import app.ui.component.LcsAppBarBackButton as BackIconButton
import app.ui.component.CheckableItem as CheckBoxItem
import app.ui.component.LcsAppBar
import app.ui.component.MultiErrorText as NoticeTextList
import app.ui.component.HorizontalItemDivider as SectionDivider
import app.ui.component.HtmlText
import app.buttons.showActionableAlertDialog
import app.buttons.ButtonKind as DialogButtonType
import kotlinx.collections.immutable.PersistentList
import compose.extension.rippleClickable as appClickable
import resources.R
import androidx.compose.material.ButtonDefaults
import app.theme.PaletteColors.textSecondary as DescriptionTextColor
import app.theme.PaletteColors.textPrimary as PrimaryTextColor
import app.theme.PaletteColors.backgroundSecondary as ScreenBackgroundColor

@Composable
fun SelectSellableAreaScreen(
    uiState: PackagingViewModel.UiState.SelectSellableArea,
    composeAction: PersistentList<String>?,
    onBack: () -> Unit,
    onCompleteClick: (Boolean, List<String>) -> Unit,
) {
    // Seeded once from uiState because remember has no keys, so a later uiState with a different
    // isCurrentAllAreaSellable does not reset the user's radio choice.
    val allAreaSelected =
        remember { mutableStateOf(uiState.isCurrentAllAreaSellable) }

    // Recomputed on each recomposition and used to enable Done; for example, specific areas chosen
    // with an empty selectedCountyCodes gives false, so the button stays disabled.
    val hasSelection = allAreaSelected.value || uiState.selectedCountyCodes.isNotEmpty()

    var selectionDialogShown = remember { mutableStateOf(false) }
    // The same check is repeated in the toolbar back button, so system back and toolbar back
    // behave alike.
    BackHandler {
        // Leaves only when the radio choice still matches the stored value and uiState reports no
        // area change; for example, a stored true with the user now on specific areas opens the
        // dialog instead.
        if (uiState.isCurrentAllAreaSellable == allAreaSelected.value && !uiState.hasSellableAreaChanged) {
            onBack()
        } else {
            selectionDialogShown.value = true
        }
    }

    // The app bar is passed as topBar, and the content uses the Scaffold paddings so it starts
    // below that bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            SelectSellableAreaBody(uiState, onBack, allAreaSelected, selectionDialogShown, onCompleteClick, hasSelection)
        },
        backgroundColor = ScreenBackgroundColor,
    ) { paddings ->
        ContentColumn(paddings, composeAction, allAreaSelected, uiState)
    }

    // Shown for as long as the flag is true; dismissing clears the flag, while the action calls
    // onBack without calling onCompleteClick.
    if (selectionDialogShown.value) {
        showActionableAlertDialog(
            onDismissRequest = { selectionDialogShown.value = false },
            onActionClick = onBack,
            title = stringResource(R.string.discard_dialog_title),
            text = stringResource(R.string.discard_dialog_message),
            actionButtonText = stringResource(R.string.discard_dialog_confirm),
            buttonType = DialogButtonType.DangerAction,
        )
    }
}

/**
 * Builds the top bar. Its back logic mirrors the BackHandler in SelectSellableAreaScreen, and its
 * Done button reports the current radio value together with uiState.selectedCountyCodes.
 */
@Composable
private fun SelectSellableAreaBody(
    uiState: PackagingViewModel.UiState.SelectSellableArea,
    onBack: () -> Unit,
    allAreaSelected: MutableState<Boolean>,
    selectionDialogShown: MutableState<Boolean>,
    onCompleteClick: (Boolean, List<String>) -> Unit,
    hasSelection: Boolean,
) {
    // Local extension functions need RowScope because they are invoked inside the Row lambdas
    // passed to LcsAppBar.
    @Composable
    fun RowScope.appBarContent() {
        BackIconButton(
            onClick = {
                if (uiState.isCurrentAllAreaSellable == allAreaSelected.value && !uiState.hasSellableAreaChanged) {
                    onBack()
                } else {
                    selectionDialogShown.value = true
                }
            },
        )
    }

    @Composable
    fun RowScope.appbarAction() {
        // Disabled while hasSelection is false, so Done cannot submit an empty specific-area
        // choice.
        TextButton(
            onClick = {
                onCompleteClick(allAreaSelected.value, uiState.selectedCountyCodes)
            },
            enabled = hasSelection,
            colors = ButtonDefaults.textButtonColors(),
        ) {
            Text(text = stringResource(R.string.select_sellable_area_done))
        }
    }
    LcsAppBar(
        backgroundColor = Color.White,
        navigationIcon = { Row { appBarContent() } },
        title = { Row { SellableAreaComposables.appBarTitle(this) } },
        actions = { appbarAction() },
        elevation = 1.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
    )
}

/**
 * One vertically scrolling column, in order: description, optional notices, radio pair, divider,
 * then the region list, which appears only while specific areas are chosen.
 */
@Composable
private fun ContentColumn(
    paddings: PaddingValues,
    composeAction: PersistentList<String>?,
    allAreaSelected: MutableState<Boolean>,
    uiState: PackagingViewModel.UiState.SelectSellableArea
) {
    Column(
        modifier = Modifier
            .padding(paddings)
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {

        // Description Text
        HtmlText(
            textResIds = intArrayOf(
                R.string.sellable_area_description_first,
                R.string.sellable_area_description_second,
            ),
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.screen_horizontal_padding),
                    top = dimensionResource(R.dimen.screen_horizontal_padding),
                    end = dimensionResource(R.dimen.screen_horizontal_padding),
                    bottom = 14.dp,
                ),
            color = DescriptionTextColor,
            fontSize = 11.sp,
        )

        // Only a null composeAction hides the notice block; a non-null empty list still calls
        // NoticeTextList.
        if (composeAction != null) {
            NoticeTextList(
                composeAction,
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.screen_horizontal_padding))
                    .padding(bottom = 14.dp),
            )
        }

        // Radio Buttons
        SellableAreaRadioButtons(
            isAllAreaSelected = allAreaSelected.value,
            onAreaSelectionToggle = { allAreaSelected.value = it }
        )

        // Separates the radio pair from the region list and spans the full width because
        // startIndent is zero.
        SectionDivider(startIndent = 0.dp)

        // Sellable Areas with animation
        Crossfade(targetState = allAreaSelected.value) { isAllAreaSelected ->
            if (!isAllAreaSelected) {
                Column {
                    // Follows sellableAreaList order and skips any area that has no entry in
                    // areaToSelectedCountryMap.
                    uiState.sellableAreaList.forEach { area ->
                        uiState.areaToSelectedCountryMap[area]?.let { selectedCountryMap ->
                            SellableRegionItem(area, selectedCountryMap)
                        }
                    }
                    // Adds the navigation-bar height under the last region, so the list can scroll
                    // clear of the system bar.
                    Spacer(
                        modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)
                    )
                }
            }
        }
    }
}

/**
 * Two mutually exclusive rows form the radio pair. selectableGroup groups them for accessibility,
 * indication = null removes the ripple, and the icons have no description because each Row already
 * carries the RadioButton role and selected state.
 */
@Composable
private fun SellableAreaRadioButtons(
    isAllAreaSelected: Boolean,
    onAreaSelectionToggle: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .background(
                color = Color.White,
            )
            .selectableGroup()
            .padding(
                horizontal = dimensionResource(R.dimen.screen_horizontal_padding),
                vertical = dimensionResource(R.dimen.item_vertical_padding),
            )
    ) {
        // Selected when all areas is chosen; a click always sends true, so clicking it again just
        // rewrites the same value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = isAllAreaSelected,
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    role = Role.RadioButton,
                    onClick = {
                        onAreaSelectionToggle.invoke(true)
                    },
                )
                .padding(
                    vertical = dimensionResource(R.dimen.item_vertical_padding),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(
                    if (isAllAreaSelected) R.drawable.ic_radio_on else R.drawable.ic_radio_off
                ),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
            )
            Text(
                text = stringResource(R.string.sellable_area_all),
                modifier = Modifier.padding(start = 8.dp),
                color = PrimaryTextColor,
                fontSize = 17.sp,
            )
        }

        // The inverse of the first row: it is selected when all areas is not chosen, and a click
        // sends false.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = !isAllAreaSelected,
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    role = Role.RadioButton,
                    onClick = {
                        onAreaSelectionToggle.invoke(false)
                    },
                )
                .padding(
                    vertical = dimensionResource(R.dimen.item_vertical_padding),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(
                    if (!isAllAreaSelected) R.drawable.ic_radio_on else R.drawable.ic_radio_off
                ),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
            )
            Text(
                text = stringResource(R.string.sellable_area_selected),
                modifier = Modifier.padding(start = 8.dp),
                color = PrimaryTextColor,
                fontSize = 17.sp,
            )
        }
    }
}

/**
 * One collapsible region row. The map keys are this area's countries and the values are their
 * checked flags; because it is a SnapshotStateMap, each write recomposes the count and the
 * checkboxes.
 */
@Composable
private fun SellableRegionItem(
    area: SellableArea,
    selectedCountrySet: SnapshotStateMap<SellableCountry, Boolean>,
) {
    // Local to this item's composition, so the region collapses again once the list leaves
    // composition, for example after switching to all areas.
    var isExpanded by remember { mutableStateOf(false) }
    // Counts the true values in the map; for example, two checked out of five map entries gives 2.
    val countrySelectedCount = selectedCountrySet.values.count { it }

    // Animates the arrow between 0 and 180 degrees, so it points the other way while expanded.
    val rotationAngle by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f
    )
    // animateContentSize animates the height change when the country rows appear or disappear.
    Column(
        modifier = Modifier
            .background(Color.White)
            .animateContentSize(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.list_item_height))
                .appClickable(
                    onClick = { isExpanded = !isExpanded },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The numerator counts the map's true values and the denominator is countryList.size;
            // five countries with two checked reads "Name (2/5)", and with none checked only the
            // name is shown.
            Text(
                text = area.name + if (countrySelectedCount > 0) " ($countrySelectedCount/${area.countryList.size})" else "",
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.screen_horizontal_padding),
                    end = dimensionResource(R.dimen.text_end_padding),
                ),
                color = PrimaryTextColor,
                fontSize = 17.sp,
            )

            Image(
                modifier = Modifier
                    .padding(
                        end = dimensionResource(R.dimen.screen_horizontal_padding),
                    )
                    .size(width = 10.dp, height = 9.dp)
                    .graphicsLayer {
                        // Rotation in degrees around the image centre, driven by the animated
                        // angle.
                        rotationZ = rotationAngle
                    },
                painter = painterResource(R.drawable.ic_expand_arrow),
                contentDescription = null,
            )
        }

        if (isExpanded) {
            // True only when every map value is true; Kotlin's all also returns true for an empty
            // map.
            val isAllChecked = selectedCountrySet.values.all { it }
            // Inverts the whole set relative to isAllChecked: with all checked, every key becomes
            // false; with 3 of 5 checked, every key becomes true. Only keys already in the map are
            // written.
            CheckBoxItem(
                itemTitle = stringResource(R.string.select_all),
                checked = isAllChecked,
                onItemClick = {
                    selectedCountrySet.forEach { (t, _) -> selectedCountrySet[t] = !isAllChecked }
                },
            )

            // Rows follow countryList order; a country missing from the map reads as unchecked,
            // and clicking it adds it to the map as true.
            area.countryList.forEachIndexed { index, sellableCountry ->
                val isChecked = selectedCountrySet.getOrDefault(sellableCountry, false)
                // The divider is suppressed only on the last country, so the list ends without a
                // trailing line.
                CheckBoxItem(
                    itemTitle = sellableCountry.name,
                    checked = isChecked,
                    showDivider = index != area.countryList.size - 1,
                    onItemClick = {
                        selectedCountrySet[sellableCountry] = !isChecked
                    },
                )
            }
        }
    }
}

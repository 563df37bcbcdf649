/*
 * Draws a residence-country picker whose whole content comes from the UiState passed in, so the
 * screen keeps no state of its own. The top bar holds a back button, a one-line title and a done
 * button, and the body switches between loading, error, empty and a list of countries. Tapping a
 * row only reports the country through onSelectItem, so the check mark moves only after the caller
 * supplies a new UiState with a different selectedResidence. The done button sends the current
 * selection through onSelectionDone.
 */
package app.sticker.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.TextStyles
import app.theme.ButtonColors
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.viewmodel.ResidenceViewModel.UiState
import app.ui.component.CheckableItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import resources.R.color as ColorIds
import resources.R.string as StringIds
import screens.CommonEmptyScreen
import screens.CommonErrorScreen
import screens.CommonLoadingScreen

/**
 * The modifier is applied only to the outer Scaffold. Every user action is passed out through a
 * callback for the caller to handle.
 */
@Composable
fun ResidenceScreen(
    uiState: UiState,
    onBackPressed: () -> Unit,
    onSelectItem: (country: ResidenceCountry) -> Unit,
    onSelectionDone: (country: ResidenceCountry) -> Unit,
    onReloadClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        backgroundColor = colorResource(ColorIds.background),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton(onClick = onBackPressed) },
                title = {
                    Text(
                        text = stringResource(StringIds.residenceTitle),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                },
                actions = {
                    ResidenceSelectDoneButton(uiState, onSelectionDone)
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        content = { innerPadding ->
            when (uiState) {
                UiState.Loading -> CommonLoadingScreen()
                // Retry only calls onReloadClick. The screen leaves the Error state only when the
                // caller passes in a new uiState.
                UiState.Error -> CommonErrorScreen(onReloadClick = onReloadClick)
                UiState.Empty -> CommonEmptyScreen()
                is UiState.Main -> {
                    // Each row compares its country with this value using ==, so a null selection
                    // leaves every row unchecked.
                    val selectedResidence = uiState.selectedResidence
                    // innerPadding goes in as contentPadding, not as a padding modifier, so the
                    // list still fills the whole area while its first item clears the top bar.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        contentPadding = innerPadding,
                    ) {
                        // Only the last row has no divider: with three countries lastIndex is 2,
                        // so rows 0 and 1 get dividers and row 2 does not. An empty list draws no
                        // rows.
                        itemsIndexed(uiState.residenceList) { index, country ->
                            CheckableItem(
                                itemTitle = country.name,
                                checked = selectedResidence == country,
                                onItemClick = { onSelectItem(country) },
                                textStyle = TextStyle(
                                    color = colorResource(ColorIds.itemText),
                                    fontSize = 17.sp,
                                ),
                                showDivider = uiState.residenceList.lastIndex != index,
                            )
                        }
                    }
                }
            }
        },
        modifier = modifier,
    )
}

@Composable
private fun ResidenceSelectDoneButton(
    uiState: UiState,
    onSelectionDone: (country: ResidenceCountry) -> Unit,
) {
    // The button is enabled only in Main with a non-null selection. onClick repeats both checks
    // because the lambda cannot rely on enabled for the smart cast, so a click in any other case
    // does nothing.
    TextButton(
        enabled = uiState is UiState.Main && uiState.selectedResidence != null,
        onClick = {
            if (uiState is UiState.Main) {
                uiState.selectedResidence?.let {
                    onSelectionDone(it)
                }
            }
        },
        colors = ButtonColors.toolbarGreenTextButtonColors(),
    ) {
        Text(
            text = stringResource(StringIds.done),
        )
    }
}

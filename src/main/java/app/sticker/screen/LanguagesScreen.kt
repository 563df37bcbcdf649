/*
 * Shows a full-screen list of languages inside a Scaffold whose white top app bar holds a back
 * button and a localized title. LanguagesScreen builds the scaffold and passes the scaffold's
 * content paddings to LanguageList. LanguageList lays out one LanguageItem per entry in a lazy
 * column, and each row sends its own Language back through onLanguageItemClick. The screen keeps
 * no state: the list and both callbacks come from the caller, so selection and back navigation are
 * handled outside.
 */
package app.sticker.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.linecorp.caldanor.model.Language

import app.theme.PaletteColors
import app.theme.PaletteColors.backgroundSecondary as BackgroundColor
import app.theme.TextStyles

import kotlinx.collections.immutable.ImmutableList

import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton

import qp.R

import app.drawing.BorderSide
import app.drawing.border

/**
 * The caller's modifier is applied only to the Scaffold, while the list starts from a fresh
 * Modifier.
 */
@Composable
fun LanguagesScreen(
    languageList: ImmutableList<Language>,
    onBackButtonClick: () -> Unit,
    onLanguageItemClick: (Language) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Scaffold background uses the aliased backgroundSecondary color, but the list fills the
    // content area and paints white over it.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = Color.White,
                navigationIcon = {
                    LcsAppBarBackButton(onClick = onBackButtonClick)
                },
                title = {
                    Text(text = stringResource(R.string.languages_title))
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        backgroundColor = BackgroundColor,
    ) { paddings ->
        LanguageList(
            languageList = languageList,
            paddings = paddings,
            onLanguageItemClick = onLanguageItemClick,
            modifier = Modifier
                .fillMaxSize()
                .consumeWindowInsets(paddings),
        )
    }
}

/**
 * The scaffold paddings become the lazy column's contentPadding, so rows can scroll beneath the
 * app bar and system bars while the first and last rows still rest clear of them;
 * consumeWindowInsets in the caller marks those insets as already used for descendants.
 */
@Composable
private fun LanguageList(
    languageList: ImmutableList<Language>,
    paddings: PaddingValues,
    onLanguageItemClick: (Language) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.background(Color.White),
        contentPadding = paddings,
    ) {
        // No key is given, so rows are tracked by position in the list; an empty list shows only
        // the white background.
        items(languageList) { language ->
            LanguageItem(
                language = language,
                onClick = { onLanguageItemClick(language) },
            )
        }
    }
}

/**
 * Each row is one fixed-height entry that displays a language name and reports a tap through
 * onClick.
 */
@Composable
private fun LanguageItem(
    language: Language,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // border and clickable come after the 24dp horizontal padding, so both the divider and the
    // touch area are inset from the row edges. Moving either one before the padding widens it to
    // the full row. The Column keeps its default top arrangement, so the text sits at the top of
    // the fixed 62dp row.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(62.dp)
            .padding(horizontal = 24.dp)
            .border(borderSide = BorderSide.Bottom, color = PaletteColors.divider)
            .clickable(onClick = onClick),
    ) {
        // Only the language name is read from Language here.
        Text(text = language.name, style = TextStyles.gray11Text16)
    }
}

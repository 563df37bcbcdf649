/*
 * Renders creator-name editing from one EditAuthorNameUiState. The app bar is always shown, the
 * body switches between loading, error and the main list, and a full-screen loading dialog can
 * cover any of them. Every change goes back to the caller through the callbacks; the screen keeps
 * no state of its own except the scroll position.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.imageutil.WithLanguageName
import app.theme.PaletteColors
import app.ui.component.FullLoadingDialog
import app.ui.component.LabelledItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.EditAuthorNameUiState
import com.linecorp.caldanor.model.Language
import kotlinx.collections.immutable.persistentListOf
import screens.CommonErrorScreen
import screens.CommonLoadingScreen
import app.resources.R.drawable as DrawableIds
import app.resources.R.string as StringIds

/**
 * The creator names, one row a language: a tap edits a name, the remove icon drops a language
 * other than English, the add button offers the languages not added yet, and the app bar's button
 * saves once something was edited.
 */
@Composable
fun editAuthorNameScreen(
    uiAuthorState: EditAuthorNameUiState,
    onEditAuthorName: (WithLanguageName<AuthorName>) -> Unit,
    onAddNewLanguage: (List<Language>) -> Unit,
    onSaveAuthorName: () -> Unit,
    refreshAuthors: () -> Unit,
    onRemoveAuthor: (WithLanguageName<AuthorName>) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The save button sits in the app bar, so it is there in every state. It is enabled only while
    // the state reports edit mode.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton(onClick = onBack) },
                title = EditAuthorNameSingletons.appBarTitleLambda,
                actions = {
                    TextButton(onClick = onSaveAuthorName, enabled = uiAuthorState.isInEditMode(),
                        content = EditAuthorNameSingletons.textButtonLambda)
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
    ) { paddings ->
        when (uiAuthorState) {
            // Unlike the main list, the loading and error bodies are drawn without the scaffold's
            // paddings.
            EditAuthorNameUiState.Loading -> CommonLoadingScreen()
            // Reloading goes through refreshAuthors; the screen itself never retries.
            EditAuthorNameUiState.Error -> CommonErrorScreen(onReloadClick = refreshAuthors)
            is EditAuthorNameUiState.Main -> Column(Modifier.padding(paddings).fillMaxSize().verticalScroll(rememberScrollState())) {
                // Names that can't be edited say why, once for the whole list.
                if (!uiAuthorState.canAllAuthorNamesBeEdited) {
                    // The reason appears only when the state carries one. A null reason shows no
                    // text, even though editing is blocked.
                    uiAuthorState.nonEditableReason?.let { Text(it, Modifier.padding(20.dp), color = PaletteColors.textSecondary) }
                }
                uiAuthorState.authorNameWithLanguageList.forEach { item ->
                    val canEdit = item.value.canEdit && uiAuthorState.canAllAuthorNamesBeEdited
                    // The remove icon needs an editable row that is not English, so English can
                    // never be removed here. An item's error text becomes its only notice; without
                    // one, the notice list is empty.
                    LabelledItem(
                        labelText = item.languageName,
                        valueText = item.value.value,
                        enabled = canEdit,
                        onClick = { onEditAuthorName(item) },
                        showIcon = canEdit && !item.value.isEnglish(),
                        icon = painterResource(DrawableIds.ic_remove_author_name),
                        onIconClick = { onRemoveAuthor(item) },
                        notices = item.errorText?.let { persistentListOf(it) } ?: persistentListOf(),
                    )
                }
                // The button passes on the languages not added yet and leaves choosing one to the
                // caller.
                if (uiAuthorState.canAddMoreLanguages()) {
                    TextButton(onClick = { onAddNewLanguage(uiAuthorState.yetAddedLanguageList) }, Modifier.padding(12.dp)) {
                        Text(stringResource(StringIds.editAuthorNameAddLanguage))
                    }
                }
            }
        }
    }
    // Placed outside the Scaffold, so the dialog covers the whole screen in any state, Main
    // included.
    if (uiAuthorState.shouldShowFullLoading()) {
        FullLoadingDialog()
    }
}

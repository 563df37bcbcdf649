/*
 * Renders the editor for one kind of sticker metadata across languages as a Compose screen, driven
 * by the view model's UiState and by callbacks it hands back to the caller. EditMetaDataScreen
 * picks an error, loading or list body. In the list it shows English entries as plain rows and
 * every other language as a swipe-to-delete row. A swipe records the entry in a shared
 * StickerDeleteState, which makes ConfirmDeleteAlertDialogHost show a dialog whose buttons call
 * back into the screen. Each row also starts ValidationEffect, which validates the row's value
 * asynchronously and feeds the result, turned into text by toValidationMessages, into that row's
 * notice list.
 */
package caldanor.compose.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.imageutil.WithLanguageName
import app.sticker.validation.StickerMetaValidator
import app.sticker.validation.ValidationResult
import app.theme.PaletteColors
import app.theme.TextStyles
import app.ui.component.AddLanguageButton
import app.ui.component.LabelledItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.SwipeToDeleteLabelledItem
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel
import com.linecorp.caldanor.model.viewmodel.MetaDataType
import com.linecorp.caldanor.model.viewmodel.getValueOf
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitFirst
import logging.Logger2
import screens.CommonErrorScreen
import screens.CommonLoadingScreen
import caldanor.R

/**
 * Keeps only per-row UI state of its own: the list and the loading and error flags come from
 * uiState, and every user action leaves through a callback. Both back paths pass the current
 * stickerMetaList to the caller.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditMetaDataScreen(
    metaDataType: MetaDataType,
    uiState: EditStickerMetaDataViewModel.UiState,
    stickerMetaServerValidatorFactory: StickerMetaValidator.StickerMetaValidatorFactory,
    onMetaItemClick: (
        metaData: WithLanguageName<StickerMeta>,
        metaValue: String,
        index: Int
    ) -> Unit,
    onConfirmDeleteMetaItem: (deleteStickerMeta: StickerMeta) -> Unit,
    onAddNewLanguageClick: (yetAddedLanguageList: List<Language>) -> Unit,
    onBackClick: (currentStickerMetaList: List<StickerMeta>) -> Unit,
    onReloadClick: () -> Unit,
) {
    // Shared between the swipe handlers below and the dialog host at the end, and kept across
    // recomposition so a pending delete request is not lost.
    val deleteState = remember { StickerDeleteState() }
    // One DismissState per non-English entry, looked up by the StickerMeta itself. Keying remember
    // on stickerMetaList rebuilds all of them whenever the list changes, which also resets every
    // swipe position. English entries get none, so they cannot be swiped.
    val removeItemAction = remember(uiState.stickerMetaList) {
        uiState.stickerMetaList
            .filter { !it.isEnglish() }
            .associateWith { meta ->
                DismissState(
                    initialValue = DismissValue.Default,
                    confirmStateChange = { dismissValue ->
                        // Swiping an item to the start asks for a delete confirmation
                        if (dismissValue == DismissValue.DismissedToStart) {
                            // Returning true for every value lets the swipe settle in any
                            // position; only the start direction records a delete request.
                            deleteState.requestDelete(itemToDelete = meta)
                        }
                        true
                    }
                )
            }
    }
    // Scope tied to this composable, needed because the dialog callback runs outside composition
    // and DismissState.reset is a suspend function.
    val scaffoldScope = rememberCoroutineScope()
    // Read here during composition because the validation callback is not composable and needs a
    // Context to turn violations into text.
    val context = LocalContext.current
    // System back and the app bar back button report the same current list.
    BackHandler { onBackClick(uiState.stickerMetaList) }

    Scaffold(
        modifier = Modifier.fillMaxWidth(),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    LcsAppBarBackButton(
                        onClick = {
                            onBackClick(uiState.stickerMetaList)
                        },
                    )
                },
                title = {
                    Text(
                        text = stringResource(metaDataType.titleResId),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyles.appBarTitle,
                    )
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        bottomBar = {
            if (uiState.yetAddedLanguageList.isNotEmpty()) {
                // Left out when every language is already present, since there would be nothing to
                // add.
                AddLanguageButton(
                    onClick = {
                        onAddNewLanguageClick(uiState.yetAddedLanguageList)
                    },
                    contentPadding = AppBarDefaults.bottomAppBarWindowInsets.asPaddingValues(),
                )
            }
        },
        backgroundColor = PaletteColors.background
    ) { paddings ->
        when {
            // Error is checked before loading, so a state that is both failed and loading shows
            // the error screen with its reload action.
            uiState.isError -> {
                CommonErrorScreen(
                    onReloadClick = onReloadClick,
                )
            }

            uiState.isLoading -> {
                CommonLoadingScreen()
            }

            else -> {
                // Index of the last row; rows compare against it to drop the divider under the
                // final entry. With three rows it is 2, so only index 2 has no divider. With no
                // rows it is -1, and no row matches.
                val editingIndex = uiState.stickerMetaListWithLanguageName.lastIndex
                LazyColumn(
                    modifier = Modifier
                        .padding(paddings)
                        .fillMaxWidth(),
                ) {
                    // The fixed key keeps the header's identity stable as rows are added or
                    // removed.
                    item(
                        key = "header",
                    ) {
                        Text(
                            text = stringResource(metaDataType.headerResId),
                            modifier = Modifier
                                .padding(
                                    start = dimensionResource(R.dimen.meta_header_padding),
                                    top = dimensionResource(R.dimen.meta_header_padding),
                                    end = dimensionResource(R.dimen.meta_header_padding),
                                    bottom = 14.dp
                                ),
                            color = PaletteColors.headerText,
                            fontSize = 11.sp,
                        )
                    }
                    // No key is passed for these rows, so Compose identifies them by position.
                    itemsIndexed(
                        items = uiState.stickerMetaListWithLanguageName,
                    ) { index: Int, item: WithLanguageName<StickerMeta> ->
                        val metaValue = item.getValueOf(metaDataType)
                        // Validation messages start empty again whenever the item changes
                        var errorState by remember(key1 = item) {
                            mutableStateOf<ImmutableList<String>>(
                                value = persistentListOf()
                            )
                        }
                        // English entries take the plain row, matching the filter in
                        // removeItemAction, which leaves English entries out of the swipe map.
                        val editable = item.value.isEnglish()
                        when {
                            editable -> {
                                LabelledItem(
                                    labelText = item.languageName,
                                    valueText = metaValue,
                                    onClick = {
                                        onMetaItemClick(item, metaValue, index)
                                    },
                                    enabled = true,
                                    showIcon = true,
                                    notices = errorState.toPersistentList(),
                                    showDivider = index != editingIndex,
                                )
                            }
                            else -> {
                                // A row whose StickerMeta has no entry in removeItemAction renders
                                // nothing. This happens if stickerMetaListWithLanguageName holds
                                // an entry that is not in stickerMetaList, because the map is
                                // built only from the latter.
                                removeItemAction[item.value]?.let { dismissState ->
                                    SwipeToDeleteLabelledItem(
                                        dismissState = dismissState,
                                        labelText = item.languageName,
                                        valueText = metaValue,
                                        onClick = {
                                            onMetaItemClick(item, metaValue, index)
                                        },
                                        enabled = true,
                                        showIcon = true,
                                        notices = errorState.toPersistentList(),
                                        hasDivider = index != editingIndex,
                                    )
                                }
                            }
                        }
                        // Runs again whenever the row's item changes. The callback overwrites this
                        // row's messages, and a null or non-Invalid result empties them.
                        ValidationEffect(
                            metaData = item,
                            metaDataType = metaDataType,
                            validatorFactory = stickerMetaServerValidatorFactory,
                        ) { validationResult ->
                            errorState = validationResult.toValidationMessages(context).toImmutableList()
                        }
                    }
                }
            }
        }
    }

    // The action button's callback resets that entry's swipe state in scaffoldScope, returning the
    // row to its default position. The dismiss button's callback hands the entry to
    // onConfirmDeleteMetaItem.
    ConfirmDeleteAlertDialogHost(deleteState, onConfirm = {
        scaffoldScope.launch { removeItemAction[it]?.reset() }
    }, onDismiss = {
        onConfirmDeleteMetaItem(it)
    })
}

/**
 * Composes the confirmation dialog only while state.meta holds an entry; nothing is shown
 * otherwise.
 */
@Composable
private fun ConfirmDeleteAlertDialogHost(
    state: StickerDeleteState,
    onConfirm: (StickerMeta) -> Unit,
    onDismiss: (StickerMeta) -> Unit
) {
    if (state.meta != null) {
        // Each button reads state.meta again when clicked, and the null checks skip the callback
        // if the entry was cleared in between.
        showActionableAlertDialog(
            onDismissRequest = { state.clearMeta() },
            onActionClick = {
                val deleteMeta = state.meta
                if (deleteMeta != null) {
                    // The callback runs before clearMeta, so it still receives the entry; clearing
                    // afterwards makes the condition above false.
                    onConfirm(deleteMeta)
                }
                state.clearMeta()
            },
            dismissAction = {
                val deleteMeta = state.meta
                if (deleteMeta != null) {
                    onDismiss(deleteMeta)
                }
            },
            actionButtonText = stringResource(R.string.delete_meta_dialog_right_button),
            dismissButtonText = stringResource(R.string.delete_meta_dialog_left_button),
            title = stringResource(R.string.delete_meta_dialog_title),
            text = null,
            buttonType = ButtonKind.DangerAction
        )
    }
}

/**
 * Validates one row's value and reports the outcome. The result arrives asynchronously and may
 * come after the row has recomposed several times.
 */
@Composable
private fun ValidationEffect(
    metaData: WithLanguageName<StickerMeta>,
    metaDataType: MetaDataType,
    validatorFactory: StickerMetaValidator.StickerMetaValidatorFactory,
    onValidated: (ValidationResult?) -> Unit,
) {
    // Keyed on the item, so a changed item cancels the running check and starts a new one. An
    // unchanged item is not validated again on recomposition.
    LaunchedEffect(metaData) {
        // The validator's target is derived from the StickerMeta by the metadata type, while the
        // string being validated is that type's value taken from the same item.
        val target = metaDataType.validatorTargetBuilder(metaData.value)
        // Any exception from creating the validator, validating, or waiting for the first emission
        // is logged and turned into null. Only the first emitted result is used.
        val result = runCatching {
            validatorFactory.create(target, true)
                .validateAsync(metaData.getValueOf(metaDataType))
                .awaitFirst()
        }.getOrElse {
            Logger2.e(it)
            null
        }
        onValidated(result)
    }
}

/**
 * Only an Invalid result yields text, one string per violation, in order. Null, which includes a
 * failed check, and any other result give an empty list that clears the row's notices.
 */
private fun ValidationResult?.toValidationMessages(context: Context): List<String> = when (this) {
    is ValidationResult.Invalid -> violations.map {
        it.getText(context)
    }
    else -> emptyList()
}

/*
 * Builds the bottom sheet for editing one text element. A row of tool icons picks an editing mode,
 * and a crossfading panel below shows the editor for that mode: font list, text colours, border,
 * or alignment. The mode is not stored here. Tapping an icon reports the new mode through the
 * action handler, and the caller passes it back in as currentEditTextState. Three colour panel
 * states and the border width live in this composable, so they outlast switches between panels,
 * while every user change goes out as an action handler call keyed by the element id.
 */
package editor.font2

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.editor.TextEditMode
import app.camera.FeatureFlags
import app.overlay.Orientation
import app.theme.PaletteColors.surfaceHighlight as DividerColor
import com.linecorp.caldanor.editor.element.project.TextStyleElement
import com.linecorp.caldanor.model.StickerType
import compose.extension.showSnackbarIfNone
import colorpicker.ColorPickerState
import editor.font.EditorFontViewModel
import editor.font.EditorFontViewModel.FontEvent
import editor.ui.component.EditorSheetCategoryItem
import editor.ui.component.rememberColorPanelState
import editor.ui.R
import editor.ui.UnitConverter
import fontdownload.DownloadState
import effect.FlowCollectEffect
import kotlinx.coroutines.launch

/**
 * Renders the sheet for the given element. Tabs and panels only change when the caller feeds the
 * mode reported through updateTextState back into currentEditTextState.
 */
@Composable
fun EditTextSheet(
    textElementRepresentable: TextStyleElement,
    actionHandler: EditTextActions,
    snackbarHostState: SnackbarHostState,
    colorPickerState: ColorPickerState,
    stickerType: StickerType,
    modifier: Modifier = Modifier,
    fontViewModel: EditorFontViewModel = viewModel(),
    currentEditTextState: TextEditMode = TextEditMode.EditFont,
    enabled: Boolean = false
) {
    // Each picker gets its own remembered panel state, so the foreground, background and border
    // pickers never share a selection. The background state differs from the other two only in its
    // first two arguments.
    val textColorPickerState = rememberColorPanelState(false, 0.2f, 1f)

    val textBackgroundColorPickerState = rememberColorPanelState(true, 0f, 1f)

    val borderColorPickerState = rememberColorPanelState(false, 0.2f, 1f)

    val context = LocalContext.current
    // Keyed on the element id, so selecting another element restarts the width from that element's
    // stored border. The stored value is in px and the slider works in dp, hence the conversion
    // here and the reverse one in onBorderWidthChange.
    var borderWidth by remember(textElementRepresentable.id) {
        mutableFloatStateOf(UnitConverter.pxToDp(textElementRepresentable.borderWidthInPx, context))
    }

    // Keyed on the view model instance, so the font list loads once when the sheet enters
    // composition. It loads again only if a different view model is passed in; the reload button
    // calls the same method.
    LaunchedEffect(fontViewModel) {
        fontViewModel.loadAvailableFontList()
    }

    Column(modifier.fillMaxWidth()) {
        // Any orientation other than horizontal falls through to the vertical icon.
        val alignIcon = if (textElementRepresentable.orientation.value == Orientation.HORIZONTAL) {
            R.drawable.ic_text_align_horizontal
        } else {
            R.drawable.ic_text_align_vertical
        }
        // Every tool item fills this row's height with a 1:1 aspect ratio, so each icon takes a 48
        // by 48 dp square.
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(48.dp)) {
            // Font
            TextToolItem(
                painterResource(R.drawable.ic_text_font),
                selected = currentEditTextState == TextEditMode.EditFont,
                onClick = {
                    actionHandler.updateTextState(TextEditMode.EditFont)
                }
            )
            // Text Color
            TextToolItem(
                painterResource(R.drawable.ic_text_color),
                selected = currentEditTextState == TextEditMode.EditTextColor,
                onClick = {
                    actionHandler.updateTextState(TextEditMode.EditTextColor)
                }
            )
            // Text Border
            if (FeatureFlags.textBorderEnabled) {
                // The border tab is only offered when the feature flag is on. The border panel
                // below still shows if the caller passes EditTextBorder.
                TextToolItem(
                    painterResource(R.drawable.ic_text_border),
                    selected = currentEditTextState == TextEditMode.EditTextBorder,
                    onClick = {
                        actionHandler.updateTextState(TextEditMode.EditTextBorder)
                    }
                )
            }
            // Align
            TextToolItem(
                painterResource(alignIcon),
                selected = currentEditTextState == TextEditMode.EditAlign,
                onClick = {
                    actionHandler.updateTextState(TextEditMode.EditAlign)
                }
            )
        }
        Divider(modifier = Modifier.padding(bottom = 24.dp), color = DividerColor)
        // The lambda parameter shadows the outer mode. During a fade both the outgoing and
        // incoming panels compose, each with its own value.
        Crossfade(targetState = currentEditTextState, label = "textSheetState") { currentEditTextState ->
            when (currentEditTextState) {
                TextEditMode.EditTextColor -> {
                    // A wheel drag locks the element on start and selects it again on end. Each
                    // colour in between is sent as ARGB widened to Long. toLong sign-extends, so
                    // an opaque colour arrives negative: opaque red is Int -65536, which becomes
                    // -65536L.
                    EditTextColor(
                        foregroundColorPanelState = textColorPickerState,
                        backgroundColorPanelState = textBackgroundColorPickerState,
                        colorPickerState = colorPickerState,
                        onColorWheelInteracting = { editTextColorType, color ->
                            actionHandler.setTextColor(textElementRepresentable.id, editTextColorType, color.toArgb().toLong())
                        },
                        onDefaultColorSelect = { editTextColorType, color ->
                            actionHandler.setBorderColor(textElementRepresentable.id, editTextColorType, color.toArgb().toLong())
                        },
                        onColorWheelInteractionStart = {
                            actionHandler.lockText(textElementRepresentable.id)
                        },
                        onColorWheelInteractionEnd = {
                            actionHandler.selectText(textElementRepresentable.id)
                        },
                        stickerType = stickerType,
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())
                    )
                    // Seeds both pickers with the element's stored colours. This runs when this
                    // panel enters composition or the element id changes, not on each colour
                    // update, so a drag in progress is not reset. Leaving the panel disposes the
                    // effect, and coming back seeds again.
                    LaunchedEffect(textElementRepresentable.id) {
                        textColorPickerState.setColor(
                            textElementRepresentable.id,
                            Color(textElementRepresentable.textColor)
                        )
                        textBackgroundColorPickerState.setColor(
                            textElementRepresentable.id,
                            Color(textElementRepresentable.textBackgroundColor)
                        )
                    }
                }

                TextEditMode.EditAlign -> {
                    // The picker gets the current orientation so its alignment choices match the
                    // text direction.
                    val orientation = textElementRepresentable.orientation.value

                    AlignmentPicker(
                        orientation = orientation,
                        onAlignmentClick = { alignment ->
                            actionHandler.setTextAlignment(textElementRepresentable.id, alignment)
                        }
                    )
                }

                TextEditMode.EditTextBorder -> {
                    // The width control is bound to the local dp state. Colour wheel callbacks
                    // lock and reselect the element just as in the text colour panel.
                    EditTextBorder(
                        borderColorPanelState = borderColorPickerState,
                        colorPickerState = colorPickerState,
                        width = borderWidth,
                        onColorWheelInteracting = { color ->
                            actionHandler.setTextColor(textElementRepresentable.id, ColorTarget.Border, color.toArgb().toLong())
                        },
                        onDefaultColorSelect = { color ->
                            actionHandler.setBorderColor(textElementRepresentable.id, ColorTarget.Border, color.toArgb().toLong())
                        },
                        onBorderWidthChangeFinished = {
                            actionHandler.removeText(textElementRepresentable.id)
                        },
                        onColorWheelInteractionStart = { actionHandler.lockText(textElementRepresentable.id) },
                        onColorWheelInteractionEnd = { actionHandler.selectText(textElementRepresentable.id) },
                        onBorderWidthChange = {
                            borderWidth = it
                            // The sheet works in dp; the action handler takes px.
                            actionHandler.setBorderWidth(textElementRepresentable.id, UnitConverter.dpToPx(it, context))
                        },
                        stickerType = stickerType,
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding())
                    )
                    // Seeds the border picker from the element's stored border colour, with the
                    // same keying and re-entry behaviour as the text colour panel.
                    LaunchedEffect(textElementRepresentable.id) {
                        borderColorPickerState.setColor(
                            textElementRepresentable.id,
                            Color(textElementRepresentable.borderColor)
                        )
                    }
                }

                TextEditMode.EditFont -> {
                    // The font state is collected only while the font panel is composed.
                    val fontListItems by fontViewModel.state.collectAsState()
                    // This scope belongs to the font branch, so leaving the panel cancels snackbar
                    // coroutines that are still running.
                    val coroutineScope = rememberCoroutineScope()
                    EditTextFontList(
                        uiState = fontListItems,
                        onFontItemClick = { item ->
                            when (item.downloadState) {
                                // Only a downloaded font is applied directly, through an option
                                // the view model builds from it.
                                DownloadState.Completed -> actionHandler.setFontOption(
                                    textElementRepresentable.id,
                                    fontViewModel.createFontOption(item.font)
                                )

                                // Taps on a font that is already downloading are ignored, so no
                                // second download is started.
                                DownloadState.Downloading -> Unit

                                is DownloadState.Error, DownloadState.Idle -> {
                                    // Idle and failed fonts start a fresh download through the
                                    // view model.
                                    fontViewModel.downloadFont(item.font)
                                    actionHandler.applyFont(item.font)
                                }
                            }
                        },
                        onReloadClick = {
                            fontViewModel.loadAvailableFontList()
                        }
                    )
                    // One-off events from the view model are handled only while this panel is
                    // shown. Reported shows the no-font warning, and a failed download shows the
                    // no-connection note.
                    effect.FlowCollectEffect(fontViewModel.effect) { effect ->
                        when (effect) {
                            FontEvent.Reported -> {
                                // Showing a snackbar suspends, so it is launched in the branch
                                // scope rather than run inside the collector.
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbarIfNone(
                                        context.getString(R.string.hh_s2_editor_warning_no_font_use)
                                    )
                                }
                            }

                            is FontEvent.DownloadFailed -> {
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbarIfNone(
                                        context.getString(R.string.hh_s2_editor_no_connection_note)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tab of the tool row. Its selected state and click are handled by the shared category
 * item.
 */
@Composable
private fun TextToolItem(
    painter: Painter,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is extended, not replaced, so it can add spacing while the item stays
    // square at full row height.
    EditorSheetCategoryItem(selected, onClick, modifier.fillMaxHeight().aspectRatio(1f)) {
        Image(painter, null, Modifier.fillMaxSize())
    }
}

/*
 * Keeps the typed text and an error message id in local state, reset for each new EditTextValue
 * focus. Done branches on validateText: Valid writes the text through actionHandler and hands the
 * returned element to EditTextTool; Error shows its message or, with none, returns to RootFocus.
 */
package editor.font2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.editor.EditorFocus
import app.theme.PaletteColors

/**
 * The text tool's input screen, shown over the edit area while the focus is
 * [EditorFocus.EditTextValue]. Done checks the text with [EditTextViewModel]: a failed check shows
 * its message and keeps the screen; blank text closes it; valid text is added (or replaces the
 * text being edited) and its style sheet opens.
 */
@Composable
fun EditTextScreen(
    state: EditorFocus.EditTextValue,
    actionHandler: EditTextActions,
    onFocusChange: (EditorFocus) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: EditTextViewModel = viewModel(),
) {
    // Keyed on state, so a new focus starts from its initialValue, while recompositions under the
    // same focus keep what was typed.
    var text by remember(state) { mutableStateOf(state.initialValue) }
    // Null means no message is shown; a non-null value is a string resource id.
    var errorResID by remember(state) { mutableStateOf<Int?>(null) }
    Column(modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(
                onClick = {
                    when (val result = viewModel.validateText(text)) {
                        EditTextViewModel.ValidationResult.Valid -> {
                            // When an existing text element is being edited, its id is updated in
                            // place; otherwise a new element is added. Either way, the returned
                            // element becomes the text tool's target.
                            val element = state.existingTextRepresentable
                                ?.let { actionHandler.updateText(it.id, text) }
                                ?: actionHandler.addText(text)
                            // The selection is cleared first, then the focus moves to the text
                            // tool for the element.
                            actionHandler.deselectAll()
                            onFocusChange(EditorFocus.EditTextTool(element))
                        }

                        is EditTextViewModel.ValidationResult.Error -> {
                            errorResID = result.errorResID
                            // An error with no message id closes the screen without adding or
                            // updating any element.
                            if (result.errorResID == null) {
                                actionHandler.finishEditing()
                                onFocusChange(EditorFocus.RootFocus())
                            }
                        }
                    }
                },
                content = TextScreenLambdas.textButtonLambda,
            )
        }
        // Every edit also clears the error, so a message never outlives the text it was about.
        BasicTextField(
            value = text,
            onValueChange = {
                text = it
                errorResID = null
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            textStyle = TextStyle(color = Color.White, fontSize = 18.sp, textAlign = TextAlign.Center),
            decorationBox = { field ->
                Box {
                    // The sample text is drawn only while the field is empty, under the field
                    // itself inside the same Box.
                    if (text.isEmpty()) TextScreenLambdas.sampleTextLambda()
                    field()
                }
            },
        )
        errorResID?.let {
            Text(stringResource(it), Modifier.fillMaxWidth(), color = PaletteColors.RedColor, textAlign = TextAlign.Center)
        }
    }
}

/*
 * Creates the colour-panel handler once per composition position and returns that same instance
 * across recompositions.
 */
package app.editor.flow

import analytics2.AnalyticsEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.editor.project.EditorProjectController
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import sticker.colorselect.ColorPickerListener

/**
 * Composable-scoped factory for the sticker colour-change panel callbacks.
 */
@Composable
internal fun rememberStickerColorChangeActionHandler(
    editorProjectController: EditorProjectController,
    projectBaseType: ProjectBaseType,
    log: (AnalyticsEvent) -> Unit,
): ColorPickerListener =
    remember {
        // remember has no keys, so later changes to the controller, project type or log function
        // are ignored and the first values stay captured.
        StickerColorChangeActionHandlerImpl(
            editorProjectController = editorProjectController,
            projectBaseType = projectBaseType,
            log = log,
        )
    }

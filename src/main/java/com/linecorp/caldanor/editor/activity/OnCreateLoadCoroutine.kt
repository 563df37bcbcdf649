/*
 * Loads the editor project when the activity is created. It chooses a source in a fixed order
 * (restored composition, then project URL, then a new project), passes it to initProject, logs and
 * reports any failure, and then calls prepareProject even when initialization failed.
 */
package com.linecorp.caldanor.editor.activity

import android.content.Context
import android.os.Bundle
import app.editor.project.EditorProjectSource
import app.errors.ImagesAccessibleException
import app.errors.ValidationException
import app.extension.getParenthesizedString
import editor.ui.component.ScaffoldState
import compose.extension.showSnackbarIfNone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger2
import resources.StringIds

internal class OnCreateLoadCoroutine(
    private val scope: CoroutineScope,
    private val activity: EditorActivity,
    private val savedState: Bundle?,
    private val scaffoldState: ScaffoldState,
    private val context: Context,
) {
    suspend fun run() {
        activity.editorProjectController.hideMainView()
        // A saved state means the composition is restored from the temp file
        val compositionString = when (savedState) {
            // Without a saved state the temp file is not read.
            null -> null
            else -> activity.editorViewModelOf.getCompositionStringFromTempFile()
        }
        val projectUrl = activity.projectFileStringOf
        // A restored composition string takes priority over the project URL. When both are null, a
        // new project is built from the base type and obdeNexId.
        val source = when {
            compositionString != null -> {
                EditorProjectSource.FromCompositionString(
                    compositionString = compositionString,
                )
            }
            projectUrl != null -> {
                EditorProjectSource.FromProjectUrl(
                    projectJsonUrl = projectUrl,
                )
            }
            else -> {
                EditorProjectSource.NewProject(
                    projectBaseType = activity.projectBaseTypeOf,
                    obdeNexId = activity.obdeNexId?.value,
                )
            }
        }
        val result = activity.editorProjectController.initProject(
            source = source,
        )
        val e = result.exceptionOrNull()
        if (e != null) {
            // Every failure is logged before it is reported.
            Logger2.e(e)
            when (e) {
                is ValidationException -> e.errors.forEach {
                    when (it) {
                        is ImagesAccessibleException -> {
                            activity.editorViewModelOf.dispatchSnackbarEvent(
                                activity.getString(StringIds.imagesNotAccessibleError),
                            )
                        }
                        else -> activity.editorDialogHelper.showError()
                    }
                }
                else -> scope.launch {
                    scaffoldState.snackbarHostState.showSnackbarIfNone(
                        message = context.getParenthesizedString(),
                    )
                }
            }
        }

        activity.editorProjectController.prepareProject()
    }
}

package com.linecorp.caldanor.editor.activity

import com.linecorp.caldanor.editor.element.project.ImageProjectView

/**
 * The frame actions of a multi-image project, on its image view.
 */
class ImageFrameActions(
    private val editorActivity: EditorActivity,
    private val imageProjectView: ImageProjectView,
)

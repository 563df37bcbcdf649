package com.linecorp.caldanor.editor.element.project

import app.overlay.Colorizable

/**
 * Declares no members of its own; it only joins Identifiable and Colorizable into one type.
 */
interface EditableElement :
    Identifiable,
    Colorizable

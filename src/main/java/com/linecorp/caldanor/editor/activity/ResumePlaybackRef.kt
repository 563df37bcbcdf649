/*
 * Function object that resumes the given controller's playback each time it is invoked.
 */
package com.linecorp.caldanor.editor.activity

import app.editor.project.EditorProjectController

internal class ResumePlaybackRef(private val receiver: EditorProjectController) : Function0<Unit> {
    override fun invoke(): Unit = receiver.resumePlayback()
}

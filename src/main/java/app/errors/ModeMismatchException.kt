/*
 * Problem raised when the project file's mode differs from the editor's mode; its message names
 * both.
 */
package app.errors

class ModeMismatchException(
    private val projectFileMode: String,
    private val editorMode: String
) : ProblemException() {

    override val message: String
        get() = "Project file and editor mode mismatch: project: $projectFileMode, editor: $editorMode"
}

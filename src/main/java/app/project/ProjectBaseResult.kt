package app.project

import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * Callers must handle both cases; only Good carries a ProjectBaseType.
 */
sealed class ProjectBaseResult {
    data class Good(val projectBaseType: ProjectBaseType) : ProjectBaseResult()
    object Empty : ProjectBaseResult()
}

package app.project

import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * Callers must handle both cases; only Success carries a ProjectBaseType.
 */
sealed class ProjectBaseResult {
    data class Success(val projectBaseType: ProjectBaseType) : ProjectBaseResult()
    object Empty : ProjectBaseResult()
}

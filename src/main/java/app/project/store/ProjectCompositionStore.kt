package app.project.store

import app.imagesource.Composition

/**
 * Every operation suspends, so callers need a coroutine.
 */
interface ProjectCompositionStore {
    /**
     * Parses a Composition object from its string form.
     */
    suspend fun parseComposition(compositionString: String) : Composition

    /**
     * Loads a Composition object for a given project URL.
     */
    suspend fun loadProject(projectUrl: String) : Composition

    suspend fun updateProjectImage(projectUrl: String, updatedImageSourcePath: String): String


    /**
     * This works on an in-memory composition rather than on a project URL.
     */
    suspend fun renderCompositionPreview(composition: Composition): String

    /**
     * Takes a project URL, like loadProject.
     */
    suspend fun isProjectPublished(projectUrl: String): Boolean
}

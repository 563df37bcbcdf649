/*
 * Holds Compose state for the tutorial steps on show and an auto-scroll flag. showTutorials
 * cancels and drops any stored job before it replaces the list, so a job passed to
 * setAutoScrollJob should be set after that call. dismiss cancels the job, empties the list and
 * clears the flag, then calls the stored callback.
 */
package app.tutorial

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Job

class TutorialState {
    private var autoScrollJob: Job? = null
    private var onDismiss: (() -> Unit)? = null
    private val tutorials = mutableStateOf<List<TutorialStep>>(emptyList())
    private val autoScrollActive = mutableStateOf(false)
    /**
     * Readers of hasTutorials are notified only when the list switches between empty and
     * non-empty, not on every new list.
     */
    private val hasTutorialsState = derivedStateOf {
        getTutorials().isNotEmpty()
    }

    fun isAutoScrollActive(): Boolean = autoScrollActive.value
    fun hasTutorials(): Boolean = hasTutorialsState.value

    fun getTutorials(): List<TutorialStep> = tutorials.value

    fun stopAutoScroll() {
        setAutoScrollActive(false)
    }

    fun setAutoScrollJob(job: Job?) {
        autoScrollJob = job
    }

    fun setOnDismiss(onDismiss: (() -> Unit)?) {
        this.onDismiss = onDismiss
    }

    fun showTutorials(tutorials: List<TutorialStep>, shouldStartAutoScroll: Boolean) {
        autoScrollJob?.cancel()
        autoScrollJob = null

        setTutorials(tutorials)
        setAutoScrollActive(shouldStartAutoScroll)
    }

    fun dismiss() {
        autoScrollJob?.cancel()
        autoScrollJob = null

        setTutorials(emptyList())
        setAutoScrollActive(false)
        onDismiss?.invoke()
    }

    private fun setTutorials(value: List<TutorialStep>) {
        tutorials.value = value
    }

    private fun setAutoScrollActive(value: Boolean) {
        autoScrollActive.value = value
    }
}

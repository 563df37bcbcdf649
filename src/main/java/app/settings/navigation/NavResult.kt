package app.settings.navigation

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

/**
 * Returns null when nothing is stored under the id; the cast to T is unchecked.
 */
private fun <T> SavedStateHandle.readResult(result: ResultKey<out T>): T? {
    return get(result.id)
}

/**
 * Retrieve the value stored for [result] within the savedStateHandle.
 */
fun <T> NavBackStackEntry.getResult(result: ResultKey<out T>): T? {
    return savedStateHandle.readResult(result)
}

/**
 * Removing the value means a result is consumed once, and a second call returns null.
 */
private fun <T> SavedStateHandle.takeResult(result: ResultKey<out T>): T? {
    return remove(result.id)
}

/**
 * Remove and return the value stored for [result] within the savedStateHandle.
 */
fun <T> NavBackStackEntry.removeResult(result: ResultKey<out T>): T? {
    return savedStateHandle.takeResult(result)
}

/**
 * Set a series of results in the savedStateHandle of the current back stack entry.
 */
fun NavController.setResults(vararg results: Pair<ResultKey<*>, Any?>) {
    // Called before popping the screen that hands the result back: writes go to the entry below
    // it, which reads them once it is back on top; with no such entry nothing is stored.
    previousBackStackEntry?.let { entry ->
        results.forEach { pair ->
            val (result, value) = pair
            entry.savedStateHandle.writeResult(result, value)
        }
    }
}

private fun SavedStateHandle.writeResult(result: ResultKey<*>, value: Any?) {
    set(result.id, value)
}

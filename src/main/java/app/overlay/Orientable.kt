/*
 * Exposes the current orientation as observable Compose State.
 */
package app.overlay

import androidx.compose.runtime.State

interface Orientable {
    val orientation: State<Orientation>
}

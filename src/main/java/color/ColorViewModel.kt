package color

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import app.R

/**
 * The colours the editor's colour panels offer, read from the palette resource.
 */
class ColorViewModel(application: Application) : AndroidViewModel(application) {

    val colors: SnapshotStateList<Int> = mutableStateListOf()

    /** Reads the palette again. */
    fun refresh() {
        val palette = getApplication<Application>().resources.getIntArray(R.array.editor_palette_colors)
        colors.clear()
        colors.addAll(palette.toList())
    }
}

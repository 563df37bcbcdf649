package app.facelist

import androidx.compose.runtime.State
import com.linecorp.caldanor.model.DetectedObject
import kotlinx.coroutines.flow.StateFlow

/** The faces found on the edited photo and which one is chosen, as the frame panel's face list shows them. */
interface FaceListState {
    val selectedIndex: State<Int?>
    val results: StateFlow<List<DetectedObject>>
}

package animated

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The editor's state of an animated sticker: the sticker type being made and the one-off effects
 * (playback requests) the editor's project controller carries out.
 */
class AnimatedEditorViewModel : ViewModel() {

    sealed interface Effect {
        /** Plays the project from its start. */
        object Restart : Effect

        object Pause : Effect
    }

    var stickerType: StickerType by mutableStateOf(StickerType.STATIC)

    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)

    val effect: Flow<Effect> = effectChannel.receiveAsFlow()

    fun send(effect: Effect) {
        viewModelScope.launch { effectChannel.send(effect) }
    }
}

package editor.filter

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Pointer input handler that does nothing with the events it receives.
internal val NoOpPointerHandler = PointerInputEventHandler { }

package app.sticker.screen

/**
 * Whether the fine-tune screen may still shake its grab-cut button, and the eraser history count
 * it last compared against.
 */
class GrabCutHighlightState(
    var enabled: Boolean,
    var historyCount: Int = 0,
)

package app.sticker.screen

/**
 * What the chat simulator is opened for: only viewing a sticker, or editing one, where the title
 * is the save button.
 */
sealed interface SimulatorMode {
    object View : SimulatorMode

    data class Edit(val isTitleEnabled: Boolean, val onTitleClick: () -> Unit) : SimulatorMode
}

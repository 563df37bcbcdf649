package editor.frames

import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import editor.ui.DrawableIds

/**
 * Four [SettingDuration] entries of 1, 2, 3 and 4 seconds, each paired with its drawable.
 */
val schedule: PersistentList<SettingDuration> =
    persistentListOf(
        SettingDuration(
            1.seconds, DrawableIds.retryImage1,
        ),
        SettingDuration(
            2.seconds, DrawableIds.retryImage2,
        ),
        SettingDuration(
            3.seconds, DrawableIds.retryImage3,
        ),
        SettingDuration(
            4.seconds, DrawableIds.retryImage4,
        ),
    )

/*
 * Lists the home screen's entry points as tutorial types; getValue returns each constant's fixed
 * lowercase string.
 */
package app.screen

import analytics2.TutorialType

enum class HomeEntryPoint(private val value: String) : TutorialType {
    NEW_FEATURE("new_feature"),
    CREATE_BY_DECO_FRAME_PACKAGE("create_by_deco_frame_package"),
    CREATE_ONE_BY_ONE("create_one_by_one"),
    MY_STICKERS("my_stickers");

    override fun getValue() = value
}

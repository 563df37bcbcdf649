/*
 * Sealed set of popup kinds, so a when over them is exhaustive; only TopTutorial carries data, its
 * tutorial steps and an auto-scroll flag defaulting to false.
 */
package com.linecorp.caldanor.model

import app.tutorial.TutorialStep

sealed interface PopupType {

    data object None : PopupType

    data object OADialog : PopupType

    data object MainPageV2Tutorial : PopupType

    data object LanPopup : PopupType

    data object PostNotification : PopupType

    data class TopTutorial(
        val tutorialList: List<TutorialStep>,
        val autoScroll: Boolean = false
    ) : PopupType
}

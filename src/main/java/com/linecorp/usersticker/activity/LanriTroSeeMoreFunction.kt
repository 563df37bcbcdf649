/*
 * Calls MainPageActivity.selectDraftsTabOf on the held activity whenever invoked.
 */
package com.linecorp.usersticker.activity

class LanriTroSeeMoreFunction(private val activity: MainPageActivity) : () -> Unit {
    override fun invoke() {
        MainPageActivity.selectDraftsTabOf(activity)
    }
}

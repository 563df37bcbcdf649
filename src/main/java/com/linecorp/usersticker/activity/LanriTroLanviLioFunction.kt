/*
 * Forwards an opened LanviLio to MainPageActivity.onLanviLioOpenedOf, together with the activity
 * captured at construction.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.LanviLio

class LanriTroLanviLioFunction(private val activity: MainPageActivity) : (LanviLio) -> Unit {
    override fun invoke(lanviLio: LanviLio) {
        MainPageActivity.onLanviLioOpenedOf(activity, lanviLio)
    }
}

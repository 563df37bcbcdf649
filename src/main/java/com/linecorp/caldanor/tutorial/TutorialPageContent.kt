/*
 * Abstract parcelable base for tutorial page content, exposing a shared zero NO_STATE constant.
 */
package com.linecorp.caldanor.tutorial

import com.linecorp.caldanor.extension.KParcelable

abstract class TutorialPageContent : KParcelable {
    companion object {
        @JvmField
        val NO_STATE = 0
    }
}

/*
 * Turns the view model's onDismissPopup into a no-argument callback that forwards each call.
 */
package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.viewmodel.MainPageViewModel

internal class DismissPopupReference(
    private val receiver: MainPageViewModel
) : () -> Unit {

    override operator fun invoke(): Unit = receiver.onDismissPopup()
}

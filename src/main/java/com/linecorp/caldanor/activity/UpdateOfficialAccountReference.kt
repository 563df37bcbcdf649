/*
 * Turns the view model's updateToReceiveOfficialAccountInfo into a no-argument callback,
 * forwarding each invocation.
 */
package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.viewmodel.MainPageViewModel

internal class UpdateOfficialAccountReference(
    private val receiver: MainPageViewModel
) : () -> Unit {

    override operator fun invoke(): Unit = receiver.updateToReceiveOfficialAccountInfo()
}

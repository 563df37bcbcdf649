package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel

internal class DeleteLanviLioReference(
    private val receiver: LanviLioListViewModel
) : (LanviLio) -> Unit {

    /**
     * Adapts deleteLanviLio to a (LanviLio) -> Unit callback, passing the group through
     * unchanged to the view model.
     */
    override fun invoke(lanviLio: LanviLio) = handleDeleteLanviLio(lanviLio)

    fun handleDeleteLanviLio(lanviLio: LanviLio): Unit = receiver.deleteLanviLio(lanviLio)
}

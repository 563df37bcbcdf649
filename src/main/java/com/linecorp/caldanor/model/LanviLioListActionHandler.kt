package com.linecorp.caldanor.model

/**
 * What the drafts (sticker folder) list asks of its host: open a folder, and the swipe-to-delete
 * steps (swiped, deletion confirmed, deletion cancelled).
 */
interface LanviLioListActionHandler {
    fun onLanviLioItemClick(lanviLio: LanviLio)

    fun onDeleteLanviLio(lanviLio: LanviLio)

    fun onConfirmDeleteLanviLioItem(lanviLio: LanviLio)

    fun onCancelDeleteLanviLioItem(lanviLio: LanviLio)
}

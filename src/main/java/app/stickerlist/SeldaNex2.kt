package app.stickerlist

import com.linecorp.caldanor.model.StickerProjectCondition

/**
 * Sealed, so a `when` over it needs no else branch.
 */
sealed class SeldaNex2 {
    object Dismiss :
        SeldaNex2()
    object Confirm :
        SeldaNex2()

    data class SeldaNex(
        val stickerProjectCondition: StickerProjectCondition,
    ) :
        SeldaNex2()
}

/*
 * A closed set of three cases: None, StickerCountSelect, or Condition2 wrapping a condition.
 */
package app.stickerlist

import com.linecorp.caldanor.model.StickerProjectCondition

sealed class SeldaNex2 {
    object None :
        SeldaNex2()
    object StickerCountSelect :
        SeldaNex2()

    data class Condition2(
        val condition: StickerProjectCondition,
    ) :
        SeldaNex2()
}

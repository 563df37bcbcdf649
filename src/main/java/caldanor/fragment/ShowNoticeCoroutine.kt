/*
 * Passes the notice message to the fragment's imageState through execute, the same call that
 * ShowErrorCoroutine makes.
 */
package caldanor.fragment

import s10.o0_2

internal class ShowNoticeCoroutine(
    private val fragment: StickerListFragment,
    private val message: String,
) {
        suspend fun invoke(scope: o0_2) {
            fragment.imageState.execute(message)
        }
}

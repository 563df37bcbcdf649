/*
 * Passes the error message to the fragment's imageState through execute. The scope argument is not
 * used.
 */
package caldanor.fragment

import s10.o0_2

internal class ShowErrorCoroutine(
    private val fragment: StickerListFragment,
    private val message: String,
) {
        suspend fun invoke(scope: o0_2) {
            fragment.imageState.execute(message)
        }
}

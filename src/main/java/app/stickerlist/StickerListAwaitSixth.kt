/*
 * Private suspending helper that only calls i on its u1_2 argument.
 */
package app.stickerlist

import o2.u1_2

private suspend fun StickerListAwaitSixth(x: u1_2) {
    x.i()
}

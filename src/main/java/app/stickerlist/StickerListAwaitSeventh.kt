/*
 * Private suspending helper that only calls l on its u1_2 argument.
 */
package app.stickerlist

import o2.u1_2

private suspend fun StickerListAwaitSeventh(x: u1_2) {
    x.l()
}

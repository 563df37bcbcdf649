/*
 * Runs posted suspend blocks one at a time, in posting order, on one coroutine in the given scope;
 * the queue is unbounded, so post never suspends.
 */
package app.imageutil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SuspendableRunnableHandler(scope: CoroutineScope) {
    private val queue = Channel<suspend () -> Unit>(Int.MAX_VALUE)

    init {
        scope.launch {
            for (runnable in queue) {
                runnable()
            }
        }
    }

    fun post(runnable: suspend () -> Unit) {
        queue.trySend(runnable)
    }
}

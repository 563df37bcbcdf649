/*
 * Forwards each lifecycle event to whatever callback the held State contains at that moment, so
 * replacing the callback needs no re-registration.
 */
package com.linecorp.caldanor.compose.effect

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleEventHandlerObserver(
    private val handler: State<(Lifecycle.Event) -> Unit>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        handler.value(event)
    }
}

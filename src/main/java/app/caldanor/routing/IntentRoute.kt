/*
 * Stores a route, meaning the list of intents still to run, in one parcelable-list extra, and
 * reads it back on any API level.
 */
package app.caldanor.routing

import android.content.Intent
import android.os.Build
import com.linecorp.caldanor.model.LanviLio

fun Intent.getRoutingIntents(): ArrayList<Intent>? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
    @Suppress("DEPRECATION")
    getParcelableArrayListExtra(ROUTING_INTENTS)
} else {
    getParcelableArrayListExtra(ROUTING_INTENTS, Intent::class.java)
}

fun Intent.putRoutingIntents(routingIntents: ArrayList<Intent>): Intent {
    // Sets the class loader used when these extras are unparcelled, so nested model objects can be
    // restored.
    setExtrasClassLoader(LanviLio::class.java.classLoader)
    return putParcelableArrayListExtra(ROUTING_INTENTS, routingIntents)
}

private const val ROUTING_INTENTS = "intent_route"

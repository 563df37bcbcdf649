/*
 * Starts the LAN gateway's initialization in a coroutine on the app-wide scope; initialize returns
 * without waiting for it to finish.
 */
package app.startup

import android.app.Application
import app.imageutil.LanGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LanSdkInitializer(
    appWideScope: CoroutineScope,
    private val lanUtil: LanGateway
) : Initializer {

    private val appScope = appWideScope

    override fun initialize(application: Application) {
        appScope.launch {
            lanUtil.initialize()
        }
    }

}

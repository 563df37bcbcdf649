/*
 * Loads the stored locale and applies it to the LAN gateway inside one coroutine on the app-wide
 * scope, so setLocale runs only after getLocale returns; doInitialize itself does not wait.
 */
package app.startup

import android.app.Application
import app.imageutil.LanGateway
import app.lifecycle.GeneralDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LanguageInitializer(
    appWideScope: CoroutineScope,
    private val generalDataManager: GeneralDataManager,
    private val lanUtil: LanGateway
) : BaseInitializer() {

    private val appScope = appWideScope

    override fun doInitialize(application: Application) {
        appScope.launch {
            val locale = generalDataManager.getLocale()
            lanUtil.setLocale(locale)
        }
    }

}

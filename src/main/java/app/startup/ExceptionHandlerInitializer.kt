package app.startup

import android.app.Application
import plugins.RxPlugins

class ExceptionHandlerInitializer : Initializer {
    override fun initialize(application: Application) {
        // Routes RxPlugins errors through RxErrorHandler, which logs only two exception types.
        RxPlugins.setErrorHandler(RxErrorHandler)
    }
}

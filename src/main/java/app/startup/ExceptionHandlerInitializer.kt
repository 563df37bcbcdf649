package app.startup

import android.app.Application
import io.reactivex.rxjava3.plugins.RxJavaPlugins

class ExceptionHandlerInitializer : Initializer {
    override fun initialize(application: Application) {
        // Routes RxPlugins errors through RxErrorHandler, which logs them all.
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }
}

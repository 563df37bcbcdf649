package app.di

import com.linecorp.caldanor.CaldaNorApp

/**
 * Injection entry point for the application instance.
 */
interface CaldaNorAppInjector {
    fun injectCaldaNorApp(app: CaldaNorApp)
}

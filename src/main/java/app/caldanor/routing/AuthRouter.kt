package app.caldanor.routing

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/**
 * Each access does a new entry-point lookup on the application; nothing is cached here.
 */
val Context.routeNavigator: RouteNavigator
    get() = EntryPointAccessors.fromApplication(this, RouteNavigatorProvider::class.java).routeNavigator

package app.caldanor.routing

import android.content.Context
import app.di.ServiceLocator

/**
 * Each access does a new ServiceLocator lookup; nothing is cached here.
 */
val Context.routeNavigator: RouteNavigator
    get() = ServiceLocator.get(this, RouteNavigatorProvider::class.java).routeNavigator

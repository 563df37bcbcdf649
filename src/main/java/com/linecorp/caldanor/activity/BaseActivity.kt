package com.linecorp.caldanor.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Base of the activities that the activity component injects through [Injector]: the activity is
 * handed to it once, when its context becomes available (before onCreate's body runs).
 */
abstract class BaseActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    /** Implemented by the activity component: sets the fields of each activity of this base. */
    interface Injector {
        fun injectActivity(activity: BaseActivity)
    }

    private val componentManager by lazy { ActivityComponentManager(this) }

    init {
        addOnContextAvailableListener { inject() }
    }

    protected open fun inject() = (generatedComponent() as Injector).injectActivity(this)

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}

package com.linecorp.caldanor.activity

/**
 * ExternalImageReceiverActivity's base: the activity component injects it through
 * [ExternalImageReceiverActivityInjector].
 */
abstract class ReceiverBaseActivity : BaseActivity() {
    override fun inject() =
        (generatedComponent() as ExternalImageReceiverActivityInjector).inject(this as ExternalImageReceiverActivity)
}

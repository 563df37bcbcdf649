/*
 * Registers an activity-result launcher for AvatarStickerGeneratorContract when its lifecycle
 * owner is created, and routes the resulting StickerImage list to a callback. Instances come from
 * the assisted Factory, which supplies the registry and callback while the contract is injected.
 * The object must be added as a lifecycle observer and reach onCreate before launchGenerator is
 * called, because launcher is lateinit and is only assigned in onCreate.
 */
package com.linecorp.usersticker.launcher

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

internal class AvatarStickerGeneratorLauncher @AssistedInject constructor(
    private val avatarStickerGeneratorContract: AvatarStickerGeneratorContract,
    @Assisted(value = "activityResultRegistry") private val activityResultRegistry: ActivityResultRegistry,
    @Assisted(value = "onReceivedCallback") private val onReceivedGeneratedStickerImageListCallback: (List<StickerImage>) -> Unit,
) : DefaultLifecycleObserver {
    @AssistedFactory
    internal interface Factory {
        fun create(
            @Assisted(value = "activityResultRegistry") activityResultRegistry: ActivityResultRegistry,
            @Assisted(value = "onReceivedCallback") onReceivedGeneratedStickerImageListCallback: (List<StickerImage>) -> Unit
        ): AvatarStickerGeneratorLauncher
    }

    companion object {
        /**
         * The class name gives a key that stays the same when the screen is recreated, so a
         * pending result can still reach the newly registered launcher.
         */
        private val LAUNCHER_KEY: String = AvatarStickerGeneratorLauncher::class.java.name
    }

    private lateinit var launcher: ActivityResultLauncher<LanviLio>

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registering with the owner binds the launcher to that lifecycle, so the registry
        // unregisters it when the owner is destroyed.
        launcher =
            activityResultRegistry.register(
                LAUNCHER_KEY,
                owner,
                avatarStickerGeneratorContract,
                onReceivedGeneratedStickerImageListCallback,
            )
    }

    fun launchGenerator(lanviLio: LanviLio) {
        launcher.launch(lanviLio)
    }
}

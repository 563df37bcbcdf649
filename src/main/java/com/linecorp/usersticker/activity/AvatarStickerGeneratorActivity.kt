/*
 * Hosts the avatar sticker generator screen and follows the same start-up order as the pose
 * selector activity. The LanviLio extra goes into the view model, a fragment container becomes the
 * content view, and the generator fragment is added only when there is no saved state.
 */
package com.linecorp.usersticker.activity

import android.os.Bundle
import androidx.activity.viewModels
import app.extension.replaceFragment as showFragment
import app.fragment.setFragmentContainer
import com.linecorp.caldanor.activity.IntentExtraDelegate as ExtraDelegate
import com.linecorp.usersticker.fragment.AvatarStickerGeneratorFragment
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.usersticker.viewmodel.AvatarStickerGeneratorViewModel

class AvatarStickerGeneratorActivity : BaseStickerGeneratorActivity() {

    private val viewModel by viewModels<AvatarStickerGeneratorViewModel>()
    private val lanviLio by ExtraDelegate<LanviLio>("lanviLio")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is handed the intent value on each onCreate, including recreation after a
        // configuration change.
        viewModel.setLanviLio(lanviLio)

        // A fragment container is this activity's content view
        setFragmentContainer()

        // A restored activity already has its fragment back from saved state, so this is skipped
        // to avoid showing a second one.
        if (savedInstanceState == null) {
            showFragment(
                fragment = AvatarStickerGeneratorFragment.newInstance(),
                tag = AvatarStickerGeneratorFragment::class.java.simpleName
            )
        }
    }
}

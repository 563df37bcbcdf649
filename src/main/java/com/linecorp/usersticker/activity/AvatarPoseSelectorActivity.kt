/*
 * Hosts the avatar pose selector screen. It reads a LanviLio from the launching intent's extras
 * and hands it to its view model on every creation. It then makes a fragment container the content
 * view and adds the selector fragment only on a first launch.
 */
package com.linecorp.usersticker.activity

import android.os.Bundle
import androidx.activity.viewModels
import app.extension.replaceFragment as showFragment
import app.fragment.setFragmentContainer
import com.linecorp.caldanor.activity.IntentExtraDelegate as ExtraDelegate
import com.linecorp.usersticker.fragment.AvatarPoseSelectorFragment
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.usersticker.viewmodel.AvatarPoseSelectorViewModel

class AvatarPoseSelectorActivity : BaseStickerActivity() {

    private val viewModel by viewModels<AvatarPoseSelectorViewModel>()

    private val lanviLio by ExtraDelegate<LanviLio>("lanviLio")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs again after recreation, so the view model gets the value from the intent each
        // time the activity is built.
        viewModel.setLanviLio(lanviLio)

        // A fragment container is this activity's content view
        setFragmentContainer()

        // On recreation the fragment manager restores the earlier fragment, so the fragment is
        // only added when there is no saved state.
        if (savedInstanceState == null) {
            showFragment(
                fragment = AvatarPoseSelectorFragment.newInstance(),
                tag = AvatarPoseSelectorFragment::class.java.simpleName
            )
        }
    }

}

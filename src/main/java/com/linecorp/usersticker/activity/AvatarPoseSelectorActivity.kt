package com.linecorp.usersticker.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.linecorp.usersticker.component.FragmentContainerUi
import com.linecorp.usersticker.extension.showFragment
import com.linecorp.usersticker.fragment.AvatarPoseSelectorFragment
import com.linecorp.usersticker.model.LanviLio
import com.linecorp.usersticker.viewmodel.AvatarPoseSelectorViewModel
import h.c.a.h_2

class AvatarPoseSelectorActivity : BaseStickerActivity() {

    private val viewModel by viewModels<AvatarPoseSelectorViewModel>()

    private val lanviLio by ExtraDelegate<LanviLio>("lanviLio")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every onCreate, including recreation, so the view model always gets the group
        // from the intent extra.
        viewModel.setLanviLio(lanviLio)

        // Uses the UI component as this activity's content view
        h_2.a(FragmentContainerUi(), this)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would duplicate it.
        if (savedInstanceState == null) {
            showFragment(
                fragment = AvatarPoseSelectorFragment.newInstance(),
                tag = AvatarPoseSelectorFragment::class.java.simpleName
            )
        }
    }

}

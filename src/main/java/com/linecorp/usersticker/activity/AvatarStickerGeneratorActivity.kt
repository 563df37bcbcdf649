package com.linecorp.usersticker.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.linecorp.usersticker.component.FragmentContainerUi
import com.linecorp.usersticker.extension.showFragment
import com.linecorp.usersticker.fragment.AvatarStickerGeneratorFragment
import com.linecorp.usersticker.model.LanviLio
import com.linecorp.usersticker.viewmodel.AvatarStickerGeneratorViewModel
import h.c.a.h_2

class AvatarStickerGeneratorActivity : BaseStickerGeneratorActivity() {

    private val viewModel by viewModels<AvatarStickerGeneratorViewModel>()
    private val lanviLio by ExtraDelegate<LanviLio>("lanviLio")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every onCreate, including recreation, so the view model always gets the group
        // from the intent extra.
        viewModel.setLanviLio(lanviLio)

        // Uses the UI component as this activity's content view
        h_2.a(FragmentContainerUi(), this)

        // Only on first creation; after recreation the fragment manager restores the fragment
        // already shown, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(
                fragment = AvatarStickerGeneratorFragment.newInstance(),
                tag = AvatarStickerGeneratorFragment::class.java.simpleName
            )
        }
    }
}

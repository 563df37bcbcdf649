/*
 * Runs the sticker packaging flow. On a fresh start it shows a PackageStickerSelectingFragment
 * built from the intent's sticker list and max count, then initializes PackagingViewModel with
 * lanviLio in lifecycleScope. On recreation it restores the view model from the saved Bundle
 * instead. If initialization fails, it shows a toast and finishes. After either path succeeds, it
 * registers a back-stack listener that marks the PACKAGING fragment as user-visible, and
 * onSaveInstanceState writes the view model state back into the Bundle.
 */
package com.linecorp.caldanor.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.extension.applySystemBarStyle
import app.extension.replaceFragment
import app.extension.showFormattedToast
import app.fragment.setFragmentContainer
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import caldanor.fragment.PackageStickerSelectingFragment
import caldanor.tag.FragmentTags

@AndroidEntryPoint
class PackagingActivity : PackagingHiltActivity() {

    private val lanviLio: LanviLio by IntentExtraDelegate("lanviLio")

    private val stickerList: ArrayList<StickerImage> by IntentExtraDelegate("stickerList")

    private val maxCount: Int by IntentExtraDelegate("maxCount")

    private val viewModel by viewModels<PackagingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(true)
        super.onCreate(savedInstanceState)
        setFragmentContainer()
        initializeViewModel(savedInstanceState)
    }

    private fun initializeViewModel(savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            if (savedInstanceState != null) {
                viewModel.restoreState(savedInstanceState)
            } else {
                val fragment = PackageStickerSelectingFragment.newInstance(stickerList, maxCount)
                replaceFragment(fragment)
                try {
                    viewModel.initialize(lanviLio)
                } catch (e: Exception) {
                    // Cancellation of lifecycleScope, such as when the activity is destroyed, is
                    // not a failure, so it gets no toast and no finish.
                    if (e !is CancellationException) {
                        showFormattedToast()
                        finish()
                    }
                    // Returning here skips scheduleFragmentVisibility, so no back-stack listener
                    // is added after a failure.
                    return@launch
                }
            }
            scheduleFragmentVisibility()
        }
    }

    private fun scheduleFragmentVisibility() {
        // Visibility is set on each later back-stack change, not immediately, and each call adds
        // one more listener.
        supportFragmentManager.addOnBackStackChangedListener {
            makeFragmentVisible()
        }
    }

    private fun makeFragmentVisible() {
        supportFragmentManager.findFragmentByTag(FragmentTags.PACKAGING)?.userVisibleHint = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

}

/*
 * Opens the image-editing flow for a SeldaNex passed in the "seldaNex" extra. On first creation it
 * loads OpenCV, sets up the fragment container, stores the SeldaNex in EditImageViewModel and
 * shows TrimmingTopFragment. isCroppingAction reads the same extra again to tell whether the
 * action is a Cropping variant.
 */
package com.linecorp.caldanor.activity

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Window
import androidx.activity.viewModels
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel
import app.extension.applySystemBarStyle
import app.extension.replaceFragment
import app.extension.showFormattedToast
import app.fragment.setFragmentContainer
import logging.Logger2
import org.opencv.android.OpenCVLoader
import app.sticker.tempfile.TempFileManager
import caldanor.fragment.TrimmingTopFragment

class EditImageActivity : ImageBaseActivity() {

    lateinit var viewModelFactory: TempFileManager
    private val viewModel: EditImageViewModel by viewModels()

    val isCroppingAction: Boolean
        get() {
            // Below API 33 the deprecated untyped getter is used with a safe cast; from API 33 on,
            // the typed overload is used.
            val action = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("seldaNex") as? SeldaNex
            } else {
                intent.getParcelableExtra("seldaNex", SeldaNex::class.java)
            }
            // This is false when the extra is missing or holds a SeldaNex subtype other than
            // Cropping.
            return action is SeldaNex.Cropping
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, which is why this call
        // comes before super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        applySystemBarStyle(isLightTheme = false)
        super.onCreate(savedInstanceState)

        Logger2.d("Loading OpenCV Ver.4.12.0.")
        // If initLocal returns false, the lambda calls showFormattedToast and check throws
        // IllegalStateException, so onCreate stops at this point.
        check(OpenCVLoader.initLocal()) {
            showFormattedToast()
        }

        setFragmentContainer()

        // A non-null state means the activity is being re-created, and the fragment manager
        // restores the previous fragments, so no new one is added.
        if (savedInstanceState == null) {
            val action = intent.extras?.let { extras ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    extras.getParcelable<Parcelable>("seldaNex") as? SeldaNex
                } else {
                    extras.getParcelable("seldaNex", SeldaNex::class.java)
                }
            }
            // Without a SeldaNex there is nothing to edit, so the activity closes with no
            // fragment.
            if (action == null) {
                finish()
            } else {
                viewModel.setSeldaNex(action)
                // The fragment is tagged with its class's simple name.
                replaceFragment(TrimmingTopFragment.newInstance(), TrimmingTopFragment::class.java.simpleName)
            }
        } else {
            viewModel
        }
    }
}

/*
 * Declares four ways to open the gallery picker: for an ObdeNexPackageDetail, for a LanviLio, for
 * a Google AI style, and to replace one image. Three take a Context to start the picker
 * themselves, while launchReplaceImage goes through a caller-owned ActivityResultLauncher so the
 * pick comes back as a result.
 */
package melravan

import android.content.Context
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher

import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio

interface GalleryLauncher {
    fun launchObdeNex(
        context: Context,
        obdeNexPackage: ObdeNexPackageDetail,
    )

    fun launchLanviLio(
        context: Context,
        lanviLio: LanviLio,
    )

    fun launchReplaceImage(
        launcher: ActivityResultLauncher<PickGalleryMediaLaunchData>,
        originalImageUri: Uri,
    )

    /**
     * Unlike launchLanviLio, lanviLio may be null here.
     */
    fun launchGoogleAiStyle(
        context: Context,
        lanviLio: LanviLio?,
        imageStyle: GoogleAIStyle,
    )
}

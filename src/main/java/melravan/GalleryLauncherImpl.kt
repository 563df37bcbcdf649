/*
 * Implements GalleryLauncher by building a GalleryConfig for each request and handing it to
 * GalleryActivity. Each method picks a picker mode and wraps it in a static or animated sticker
 * config. It then either starts GalleryActivity directly through createIntent and the given
 * Context or, for image replacement, launches the caller's ActivityResultLauncher with
 * PickGalleryMediaLaunchData. The class holds no state, so its methods can be called in any order.
 */
package melravan

import android.content.Context
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher

import com.linecorp.caldanor.gallery.GalleryActivity
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType

/**
 * Internal, so code outside its module gets an instance through createGalleryLauncher, typed as
 * GalleryLauncher.
 */
internal class GalleryLauncherImpl : GalleryLauncher {
    override fun launchObdeNex(
        context: Context,
        obdeNexPackage: ObdeNexPackageDetail,
    ) {
        // The photo count given to the multi-photo mode is the number of decoframes in the
        // package, so a package with 4 decoframes yields a count of 4.
        val config =
            GalleryConfig.ForStaticSticker(
                pickerMode =
                    StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage(
                        obdeNexPackage.decoframes.size,
                        obdeNexPackage,
                    ),
            )
        // createIntent carries the config into GalleryActivity; launchLanviLio and
        // launchGoogleAiStyle end the same way.
        val intent = GalleryActivity.createIntent(context, config)
        context.startActivity(intent)
    }

    override fun launchLanviLio(
        context: Context,
        lanviLio: LanviLio,
    ) {
        // Only ANIMATION groups open the animated picker, with nothing preselected; every other
        // sticker type gets the single static photo mode.
        val config =
            if (lanviLio.stickerType == StickerType.ANIMATION) {
                GalleryConfig.ForAnimatedSticker(
                    lanviLio = lanviLio,
                    preSelectedItems = emptyList(),
                    pickerMode = AnimatedStickerGalleryPickerMode.NewProjectFromSingleVideoOrMultiplePhotos,
                )
            } else {
                GalleryConfig.ForStaticSticker(
                    pickerMode = StaticStickerGalleryPickerMode.SinglePhoto(lanviLio = lanviLio),
                )
            }
        val intent = GalleryActivity.createIntent(context, config)
        context.startActivity(intent)
    }

    override fun launchReplaceImage(
        launcher: ActivityResultLauncher<PickGalleryMediaLaunchData>,
        originalImageUri: Uri,
    ) {
        val config =
            GalleryConfig.ForStaticSticker(
                pickerMode =
                    StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage(
                        originalImageUri = originalImageUri,
                    ),
            )
        // launch is used instead of startActivity so that the picked media returns to whoever
        // registered the launcher, not to this class.
        launcher.launch(PickGalleryMediaLaunchData(config))
    }

    override fun launchGoogleAiStyle(
        context: Context,
        lanviLio: LanviLio?,
        imageStyle: GoogleAIStyle,
    ) {
        // A null lanviLio is passed on unchanged to the picker mode.
        val config =
            GalleryConfig.ForStaticSticker(
                pickerMode =
                    StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI(
                        lanviLio = lanviLio,
                        imageStyle = imageStyle,
                    ),
            )
        val intent = GalleryActivity.createIntent(context, config)
        context.startActivity(intent)
    }
}

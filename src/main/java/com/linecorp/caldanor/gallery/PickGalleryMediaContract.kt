/*
 * Activity result contract for the gallery screen. createIntent hands the launch data to
 * GalleryActivity.createIntent. parseResult reads a PickGalleryMediaResult back from the result
 * intent's extra. buildIntent, in the companion, is the producing side: it maps the config and the
 * selected URIs to a result subtype and stores it under the same extra key that parseResult reads,
 * so the key string must stay identical in both places.
 */
package com.linecorp.caldanor.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode

class PickGalleryMediaContract : ActivityResultContract<PickGalleryMediaLaunchData, PickGalleryMediaResult?>() {

    override fun createIntent(context: Context, input: PickGalleryMediaLaunchData): Intent {
        return GalleryActivity.createIntent(context, input)
    }

    /**
     * Returns null when the result code is not RESULT_OK, when the intent is null, or when the
     * extra is missing or of another type.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): PickGalleryMediaResult? {
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            // Below API 33 (TIRAMISU) the untyped getter is used with a safe cast; from 33 on, the
            // typed overload is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra<Parcelable>("KEY_PICK_GALLERY_MEDIA_RESULT") as? PickGalleryMediaResult
            } else {
                intent.getParcelableExtra(
                    "KEY_PICK_GALLERY_MEDIA_RESULT",
                    PickGalleryMediaResult::class.java
                )
            }
        } else null
    }

    companion object {
        fun buildIntent(
            galleryConfig: GalleryConfig,
            selectedUris: List<Uri>,
        ): Intent {
            val intent = Intent()
            // Checked before the mapping so the first() calls below never fail on an empty list;
            // an empty list throws IllegalArgumentException instead.
            if (selectedUris.isEmpty()) {
                throw IllegalArgumentException("Selected URIs must not be empty")
            }

            // AddMultiplePhotos keeps every URI, while single-photo modes take only the first and
            // ignore the rest; for example, ReplaceSinglePhoto with [a, b] returns a as the
            // selected URI.
            val pickGalleryResult: PickGalleryMediaResult =
                when (galleryConfig) {
                    is GalleryConfig.ForAnimatedSticker -> {
                        when (val pickerMode = galleryConfig.pickerMode) {
                            is AnimatedStickerGalleryPickerMode.AddMultiplePhotos -> {
                                PickGalleryMediaResult.AddMultiplePhotos(
                                    selectedImageList = selectedUris
                                )
                            }

                            is AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto -> {
                                PickGalleryMediaResult.ReplaceSinglePhoto(
                                    originalImageUri = pickerMode.originalImageUri,
                                    selectedImageUri = selectedUris.first(),
                                )
                            }

                            else -> {
                                // Any animated picker mode other than the two above is rejected.
                                throw IllegalArgumentException("Unsupported picker mode: $pickerMode")
                            }
                        }
                    }

                    is GalleryConfig.ForStaticSticker -> {
                        when (val pickerMode = galleryConfig.pickerMode) {
                            is StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI -> {
                                PickGalleryMediaResult.SelectSinglePhotoForGoogleAI(
                                    selectedImageUri = selectedUris.first(),
                                )
                            }

                            is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage -> {
                                PickGalleryMediaResult.ReplaceSinglePhoto(
                                    originalImageUri = pickerMode.originalImageUri,
                                    selectedImageUri = selectedUris.first(),
                                )
                            }

                            else -> {
                                // SinglePhoto and MultiplePhotoForObdeNexPackage land here and
                                // throw.
                                throw IllegalArgumentException("Unsupported picker mode: ${galleryConfig.pickerMode}")
                            }
                        }
                    }
                }

            // Stored under the same key that parseResult reads back.
            intent.putExtra("KEY_PICK_GALLERY_MEDIA_RESULT", pickGalleryResult)
            return intent
        }
    }
}

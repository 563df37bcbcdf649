/*
 * Describes what the gallery picker may select: each mode fixes a SelectionType and whether
 * several items can be picked. The derived flags turn the type into photo and video acceptance.
 * @Parcelize generates the Parcelable code for each mode. ReplaceSinglePhoto also carries a URI.
 */
package com.linecorp.caldanor.gallery.model

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import media.SelectionType

sealed class GalleryPickerMode(
    val selectionType: SelectionType,
    private val multipleSelection: Boolean = false
) : Parcelable {
    @Parcelize
    object AddMultiplePhotos : GalleryPickerMode(
        selectionType = SelectionType.PHOTO_ONLY,
        multipleSelection = true
    )

    @Parcelize
    object NewProjectFromSingleVideoOrMultiplePhotos : GalleryPickerMode(
        selectionType = SelectionType.PHOTO_AND_VIDEO,
        multipleSelection = true
    )

    /**
     * Single selection, since multipleSelection keeps its false default.
     */
    @Parcelize
    data class ReplaceSinglePhoto(
        val originalImageUri: Uri
    ) : GalleryPickerMode(
        selectionType = SelectionType.PHOTO_ONLY
    )

    val isPhotoAndVideo
        get() = selectionType == SelectionType.PHOTO_AND_VIDEO
    /**
     * PHOTO_AND_VIDEO makes both acceptsPhotos and acceptsVideos true, while VIDEO_ONLY makes only
     * acceptsVideos true.
     */
    val acceptsPhotos
        get() = (selectionType == SelectionType.PHOTO_ONLY) ||
                (selectionType == SelectionType.PHOTO_AND_VIDEO)
    val acceptsVideos
        get() = (selectionType == SelectionType.VIDEO_ONLY) ||
                (selectionType == SelectionType.PHOTO_AND_VIDEO)
    val isMultipleSelection
        get() = multipleSelection
}

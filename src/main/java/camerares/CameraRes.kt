/*
 * Maps the camera preview screen's Android resources to named properties, grouped by kind: the one
 * layout, thirteen view ids, two drawables and four strings. Each property only reads an R field,
 * so a resource that is renamed or removed from the resource files fails to compile here instead
 * of at runtime, and callers never spell the R names themselves.
 */
package camerares

import com.linecorp.caldanor.R

/** The camera preview's layout. */
object CameraLayouts {
    val cameraPreviewActivity = R.layout.imgly_activity_camera_preview
}

/** The views of the camera preview. */
object CameraIds {
    val rootView = R.id.imgly_camera_root
    val cameraView = R.id.imgly_camera_view
    val shutterButton = R.id.imgly_camera_shutter
    val galleryButton = R.id.imgly_camera_gallery
    val lastImagePreview = R.id.imgly_camera_last_image
    val switchCameraButton = R.id.imgly_camera_switch
    val flashButton = R.id.imgly_camera_flash
    val flashLabel = R.id.imgly_camera_flash_label
    val hdrToggle = R.id.imgly_camera_hdr
    val filterButton = R.id.imgly_camera_filter
    val filterPanel = R.id.imgly_camera_filter_panel
    val filterList = R.id.imgly_camera_filter_list
    val intensitySlider = R.id.imgly_camera_intensity
}

/** The camera preview's images. */
object CameraDrawables {
    val switchCamera = R.drawable.imgly_camera_switch
    val lastImagePlaceholder = R.drawable.imgly_camera_last_image
}

/** The camera preview's texts. */
object CameraStrings {
    val galleryNotFound = R.string.imgly_camera_gallery_not_found
    val flashAuto = R.string.imgly_camera_flash_auto
    val flashOn = R.string.imgly_camera_flash_on
    val flashOff = R.string.imgly_camera_flash_off
}

package melravan

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

import analytics2.AnalyticsEvent

import app.mediapicker.MediaModels

import com.linecorp.caldanor.gallery.GalleryViewModel
import com.linecorp.caldanor.gallery.model.GalleryConfig

/**
 * Hosts the gallery root and bucket-selection screens, which share one view model and controller.
 * The controller defaults to a remembered one; pass one in to drive navigation from outside.
 */
@Composable
fun Content(
    config: GalleryConfig,
    galleryViewModel: GalleryViewModel,
    onGalleryItemClick: (MediaModels) -> Unit,
    onOpenPermissionSetting: () -> Unit,
    onOpenMediaPartialAccessSetting: () -> Unit,
    onFinishSelectingVideoForAnimatedSticker: (GalleryConfig.ForAnimatedSticker, MediaModels.MediaItem.VideoItem) -> Unit,
    onFinishSelectingImagesForAnimatedSticker: (
        GalleryConfig.ForAnimatedSticker,
        List<MediaModels.MediaItem.ImageItem>
    ) -> Unit,
    onFinishSelectingImagesForStaticSticker: (
        GalleryConfig.ForStaticSticker,
        List<MediaModels.MediaItem.ImageItem>
    ) -> Unit,
    finish: () -> Unit,
    log: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isMultiSelect: Boolean = false,
    navHostController: NavHostController = rememberNavController(),
) {
    // Starts at the gallery root; the bucket screen is reached only by navigating to it.
    NavHost(
        navController = navHostController,
        startDestination = getGalleryRootRoute(),
        modifier = modifier,
    ) {
        // isMultiSelect is forwarded as isMultiSelectEnabledInBucket and defaults to false.
        addGalleryRootScreen(
            config = config,
            galleryViewModel = galleryViewModel,
            navHostController = navHostController,
            onGalleryItemClick = onGalleryItemClick,
            onOpenPermissionSetting = onOpenPermissionSetting,
            onOpenMediaPartialAccessSetting = onOpenMediaPartialAccessSetting,
            onFinishSelectingVideoForAnimatedSticker = onFinishSelectingVideoForAnimatedSticker,
            onFinishSelectingImagesForAnimatedSticker = onFinishSelectingImagesForAnimatedSticker,
            onFinishSelectingImagesForStaticSticker = onFinishSelectingImagesForStaticSticker,
            isMultiSelectEnabledInBucket = isMultiSelect,
            finish = finish,
            log = log,
        )
        // The bucket screen logs through the same log callback as the root screen.
        addSelectBucketScreen(
            config = config,
            galleryViewModel = galleryViewModel,
            navHostController = navHostController,
            logEvent = log,
        )
    }
}

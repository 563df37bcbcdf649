/*
 * Builds the gallery's Compose navigation graph: a NavHost that starts at the gallery root route
 * and registers the root screen and the bucket selection screen. The caller's callbacks pass
 * straight through under the screens' parameter names, so selection, permission, finishing and
 * analytics stay with the caller. Both screens share one GalleryConfig, one GalleryViewModel and
 * one NavHostController. That sharing is how a bucket picked on the selection screen reaches the
 * root screen's view model after the pop back.
 */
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

@Composable
fun MelraVanGraph(
    galleryConfig: GalleryConfig,
    viewModel: GalleryViewModel,
    onSelect: (MediaModels) -> Unit,
    onLaunchAppSettings: () -> Unit,
    onRequestPermission: () -> Unit,
    onVideoItemPicked: (GalleryConfig.ForAnimatedSticker, MediaModels.MediaItem.VideoItem) -> Unit,
    onAnimatedImagesPicked: (
        GalleryConfig.ForAnimatedSticker,
        List<MediaModels.MediaItem.ImageItem>
    ) -> Unit,
    onStaticImagesPicked: (
        GalleryConfig.ForStaticSticker,
        List<MediaModels.MediaItem.ImageItem>
    ) -> Unit,
    onClose: () -> Unit,
    onTrackEvent: (AnalyticsEvent?) -> Unit,
    modifier: Modifier = Modifier,
    isPermissionRationaleShown: Boolean = false,
    navHostController: NavHostController = rememberNavController(),
) {
    // navHostController defaults to a remembered controller that lives across recompositions;
    // passing one in lets a caller drive navigation from outside.
    NavHost(
        navController = navHostController,
        startDestination = getGalleryRootRoute(),
        modifier = modifier,
    ) {
        // isPermissionRationaleShown is forwarded as skipAnimatedStickerCreationGuideDialog and
        // defaults to false.
        galleryRootScreen(
            config = galleryConfig,
            galleryViewModel = viewModel,
            navHostController = navHostController,
            onGalleryItemClick = onSelect,
            onOpenPermissionSetting = onLaunchAppSettings,
            onOpenMediaPartialAccessSetting = onRequestPermission,
            onFinishSelectingVideoForAnimatedSticker = onVideoItemPicked,
            onFinishSelectingImagesForAnimatedSticker = onAnimatedImagesPicked,
            onFinishSelectingImagesForStaticSticker = onStaticImagesPicked,
            skipAnimatedStickerCreationGuideDialog = isPermissionRationaleShown,
            finish = onClose,
            log = onTrackEvent,
        )
        // onTrackEvent takes a nullable event, yet it fits logEvent's non-null parameter type,
        // because a function accepting AnalyticsEvent? also accepts any AnalyticsEvent.
        addSelectBucketScreen(
            config = galleryConfig,
            galleryViewModel = viewModel,
            navHostController = navHostController,
            logEvent = onTrackEvent,
        )
    }
}

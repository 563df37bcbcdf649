/*
 * Builds a shape-trimming screen in Compose: an app bar with back and crop actions, a hosted
 * TrimmingImageView showing the bitmap, and a scrollable bottom row of ShapeStyle choices.
 * ShapeTrimmingContent remembers one TrimmingImageView and passes that same instance to the image
 * host, the back handlers and the shape callback, so callers act on the view that is on screen.
 * Crop gives the caller a lambda that reads view.croppedImage when invoked, not a finished bitmap.
 * The bottom bar reports the selected style once when first shown and again on every tap.
 */
package app.sticker.screen

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.R
import com.linecorp.caldanor.ui.widget.imageEdit.TrimmingImageView
import app.ui.component.LcsAppBarBackButton
import app.ui.component.BottomBarButton
import app.ui.component.LcsAppBar
import app.ui.component.ToolBarTextButton
import flags.isEnabled
import app.solvetec.ShapeStyle

@Composable
internal fun BoxScope.ShapeTrimmingContent(
    basicImage: Bitmap?,
    displayMatrix: FloatArray,
    isLoading: Boolean = false,
    contentColor: Color = Color.Unspecified,
    onCrop: (getImage: () -> Bitmap?) -> Unit = {},
    onBackClick: (view: TrimmingImageView) -> Unit = {},
    onShapeMaskOption: (view: TrimmingImageView, maskStyle: ShapeStyle) -> Unit = { _, _ -> }
) {
    val context = LocalContext.current
    // The crop action's label resource is one of two strings, chosen by isEnabled.
    val appBarTitle = if (isEnabled) {
        R.string.stickerCreation_trimShape_title
    } else {
        R.string.common_001_title_message
    }

    // Created once and kept across recompositions, so the back, crop and shape callbacks all reach
    // the instance that ShapeImageTrimmingView hosts.
    val view = remember {
        TrimmingImageView(context).also { it.id = R.id.trimmingView }
    }

    // Back is disabled while loading. Otherwise it calls onBackClick, the same as the navigation
    // button.
    BackHandler(enabled = !isLoading) { onBackClick(view) }

    // matchParentSize comes from BoxScope, which is why this function is a BoxScope extension; the
    // column takes the parent Box's size without changing it.
    Column(modifier = Modifier.matchParentSize()) {
        // The crop action passes a getter, so the cropped bitmap is read from the view only when
        // onCrop calls it.
        LcsAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = Color.Black,
            navigationIcon = {
                LcsAppBarBackButton(
                    onClick = { onBackClick(view) },
                    tint = contentColor
                )
            },
            actions = {
                ToolBarTextButton(
                    text = stringResource(appBarTitle),
                    color = contentColor,
                    onClick = { onCrop { view.croppedImage } }
                )
            },
            windowInsets = TopAppBarDefaults.windowInsets
        )

        // weight(1f) gives the image area all the height left after the app bar and the bottom
        // bar.
        ShapeImageTrimmingView(
            imageView = view,
            basicImage = basicImage,
            displayMatrix = displayMatrix,
            isLoading = isLoading,
            modifier = Modifier.fillMaxWidth().weight(1f)
        )

        // Background comes before the inset padding, so the black also fills the area behind the
        // navigation bar, while the height applies to the buttons above that inset.
        val bottomBarModifier = Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .navigationBarsPadding()
            .height(dimensionResource(R.dimen.bottom_bar_height))

        // Each chosen style is forwarded together with the remembered view.
        BottomBar(
            modifier = bottomBarModifier,
            onShapeMaskOption = { shapeMaskOption -> onShapeMaskOption(view, shapeMaskOption) }
        )
    }
}

@Composable
private fun BottomBar(
    modifier: Modifier = Modifier,
    onShapeMaskOption: (item: ShapeStyle) -> Unit = {}
) {
    Box(modifier = modifier) {
        val listState = rememberLazyListState()
        // rememberSaveable keeps the fade state and the selection when the screen is recreated.
        val hasScrolled = rememberSaveable { mutableStateOf(false) }
        // Index into ShapeStyle.values(); 0 selects the first style by default.
        val selectedItem = rememberSaveable { mutableStateOf(0) }

        LazyRow(
            modifier = Modifier.fillMaxSize().wrapContentHeight(),
            state = listState
        ) {
            // Selection is by position: tapping the third item sets selectedItem to 2, which
            // highlights it and unhighlights the one before.
            itemsIndexed(ShapeStyle.values()) { index, shape ->
                val text = stringResource(shape.title)
                val isSelected = index == selectedItem.value
                BottomBarButton(
                    icon = shape.icon,
                    description = text,
                    selected = isSelected,
                    onClick = {
                        selectedItem.value = index
                        onShapeMaskOption(shape)
                    }
                )
            }
        }

        // Reports the (restored) selection once when first shown
        LaunchedEffect(Unit) {
            // After a restore with selectedItem at 2, this sends values()[2] to the caller without
            // a tap.
            onShapeMaskOption(ShapeStyle.values()[selectedItem.value])
        }

        // The edge fade is hidden for good once the row has been scrolled
        if (!hasScrolled.value) {
            // Keyed on isScrollInProgress, so it runs again when scrolling starts; the first true
            // sets hasScrolled, and the enclosing if then drops this effect.
            LaunchedEffect(listState.isScrollInProgress) {
                if (listState.isScrollInProgress) {
                    hasScrolled.value = true
                }
            }
        }

        // A 30 dp strip on the right edge that shows at once with no animation and fades out over
        // 200 ms.
        AnimatedVisibility(
            visible = !hasScrolled.value,
            modifier = Modifier.width(30.dp).fillMaxHeight().align(Alignment.CenterEnd),
            enter = EnterTransition.None,
            exit = fadeOut(animationSpec = tween(durationMillis = 200))
        ) {
            // Transparent to black from left to right, hinting that more items lie past the edge.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.horizontalGradient(listOf(Color.Transparent, Color.Black)))
            )
        }
    }
}

/**
 * Hosts the remembered view and feeds it the bitmap and display matrix.
 */
@Composable
private fun ShapeImageTrimmingView(
    imageView: TrimmingImageView,
    basicImage: Bitmap?,
    displayMatrix: FloatArray,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // The native view is composed only when not loading and an image exists. The remembered
    // instance is handed back to the factory each time it re-enters.
    if (!isLoading && basicImage != null) {
        // Clipping keeps drawing inside the view's outline; update runs after the factory and
        // again when basicImage or displayMatrix change, reapplying both.
        AndroidView(
            factory = {
                imageView.apply { setClipToOutline(true) }
            },
            modifier = modifier,
            update = {
                it.setImageWithBaseMatrix(basicImage, displayMatrix)
            }
        )
    }
}

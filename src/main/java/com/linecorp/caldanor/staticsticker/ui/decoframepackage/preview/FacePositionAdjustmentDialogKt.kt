/*
 * Shows a full-screen dialog where the user pans, pinches and rotates a sticker image inside a
 * frame preview, then either saves the resulting Matrix or cancels. The outer dialog holds the
 * working matrix and a canceling flag. The animated card plays a flip-in and a flip-out. The
 * adjustment area turns accumulated gesture totals into a new matrix, always rebuilt from the
 * item's base transform, and pushes it into a native view hosted by AndroidView. Closing happens
 * in two phases: a save or cancel request sets the canceling flag, everything animates out, and
 * only when the dim fade reaches zero does the pending save run and onDismiss get called.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import android.content.Context
import android.graphics.Matrix
import android.util.Size
import android.widget.FrameLayout

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.linecorp.caldanor.editor.element.project.FramedProjectElement
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.ObdeNexToolBarItem

import app.extension.fitWithin
import app.extension.getBitmap

import app.lifecycle.SchedulerProvider

import app.imagesource.ImageSource
import app.imagesource.createSource as createDecoFrameSource

import compose.extension.rippleClickable as appClickable

import com.linecorp.usersticker.staticsticker.R

import app.element.image.OverlayElementView

import app.editor.project.ProjectPreviewLayout

import screen.isWideScreen

import androidx.compose.material3.SnackbarHost

import app.imageutil.canOpenUri

import kotlinx.coroutines.withContext

import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max

/**
 * Entry point of the dialog. The dim background, the snackbar and the back handling all live here,
 * and every close path goes through isCancelingState so that onDismiss is called only once the
 * exit fade has finished.
 */
@Composable
fun FacePositionAdjustmentDialog(
    item: ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onReset: () -> Unit,
    onSave: (Matrix) -> Unit,
    onReplace: () -> Unit,
    snackbarHostState: SnackbarHostState,
    shouldOnboardingTapGuideButtonBeMovedUpWhenOpen: Boolean = isWideScreen()
) {
    // Keyed on item, so a new item starts again from a copy of its transformMatrix. Because it is
    // a copy, gestures never change the item's own matrix.
    val matrixState = remember(item) { mutableStateOf(Matrix(item.transformMatrix)) }
    // Once true, this flag starts both the dim fade and the card exit animation, and it blocks any
    // further cancel or save request.
    val isCancelingState = remember(item) { mutableStateOf(false) }
    // Holds the action to run after the fade ends. It stays null for a cancel, because onCancel
    // has already run at once. For OK it holds the save with the matrix captured at click time.
    val isCancelingCallbackState = remember(item) { mutableStateOf<(() -> Unit)?>(null) }

    // On first composition this animation starts at its target of 1, so the dim does not fade in.
    // When canceling, it runs from 1 to 0 over 300 ms, and finishedListener fires at the end of
    // that run.
    val dimAlpha by animateFloatAsState(
        targetValue = if (isCancelingState.value) 0f else 1f,
        animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing),
        label = "dimAlpha",
        finishedListener = { value ->
            if (isCancelingState.value && value == 0f) {
                // The deferred save runs before onDismiss, so the matrix is handed over while the
                // dialog is still composed.
                isCancelingCallbackState.value?.invoke()
                onDismiss()
            }
        }
    )

    // The background alpha is dimAlpha * 0.4, so the dim is at most 40% black and fades out
    // together with the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = dimAlpha * 0.4f))
            .navigationBarsPadding()
            .pointerInput(Unit) {
                // 탭 제스처를 소비만 함
                // => 뒤쪽으로 터치 이벤트 전달 방지
                detectTapGestures(onTap = { })
            }
    ) {
        // Cancel and OK are asymmetric: onCancel is called at once, while onSave is deferred until
        // the dim fade completes.
        AnimatedDialogContent(
            facePositionAdjustmentPreview = item,
            onResetRequest = onReset,
            matrixState = matrixState,
            shouldOnboardingTapGuideButtonBeMovedUpWhenOpen = shouldOnboardingTapGuideButtonBeMovedUpWhenOpen,
            isCanceling = isCancelingState.value,
            onCancelRequest = {
                if (!isCancelingState.value) {
                    // The guard stops a second tap during the exit animation from calling onCancel
                    // again.
                    onCancel()
                    isCancelingState.value = true
                }
            },
            onMatrixChanged = { matrix ->
                if (!isCancelingState.value) {
                    // The matrix argument is matrixState.value at the moment OK was tapped.
                    // Gestures made after that during the animation do not change what gets saved.
                    isCancelingCallbackState.value = { onSave(matrix) }
                    isCancelingState.value = true
                }
            },
            onReplaceRequest = onReplace,
        )
        // Drawn inside the dimmed Box and after the content, so snackbars appear above the card,
        // near the bottom.
        SnackbarHost(
            snackbarHostState,
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }

    // Disabled once canceling, so back presses during the exit animation are not handled here.
    // When enabled, it follows the same path as the Cancel button.
    BackHandler(enabled = !isCancelingState.value) {
        onCancel()
        isCancelingState.value = true
    }
}

/**
 * Animated card. It enters from a hidden pose and leaves when isCanceling turns true, with
 * rotation, scale, alpha and shadow each driven by its own animation.
 */
@Composable
private fun AnimatedDialogContent(
    facePositionAdjustmentPreview: ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview,
    onResetRequest: () -> Unit,
    matrixState: MutableState<Matrix>,
    shouldOnboardingTapGuideButtonBeMovedUpWhenOpen: Boolean,
    isCanceling: Boolean,
    onCancelRequest: () -> Unit,
    onMatrixChanged: (Matrix) -> Unit,
    onReplaceRequest: () -> Unit
) {
    // Starts false so the first frame uses the hidden pose. The LaunchedEffect flips it after the
    // first composition, which starts the entrance animations.
    val isVisibleState = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        isVisibleState.value = true
    }

    // Enters by turning from 90 to 0 degrees and leaves by turning to -90, so the card keeps
    // spinning the same way on exit. A state of neither visible nor canceling gives 0.
    val rotationYState: State<Float> = animateFloatAsState(
        targetValue = when {
            !isVisibleState.value -> 90f
            isCanceling -> -90f
            else -> 0f
        },
        animationSpec = tween(durationMillis = 700, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)),
        label = "rotationY",
    )
    // Scales from 0.7 up to 1. The easing's second control point has y = 1.56, so the scale
    // overshoots past 1 before settling.
    val sizeState: State<Float> = animateFloatAsState(
        targetValue = if (!isVisibleState.value || isCanceling) 0.7f else 1f,
        animationSpec = tween(durationMillis = 600, easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)),
        label = "scale",
    )
    // Fades in over 700 ms with the same easing as the rotation, and fades out when canceling.
    val alphaState: State<Float> = animateFloatAsState(
        targetValue = if (!isVisibleState.value || isCanceling) 0f else 1f,
        animationSpec = tween(durationMillis = 700, easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)),
        label = "alpha",
    )
    // The shadow is 0 dp while hidden or canceling and 30 dp while shown, so it grows in as the
    // card turns face-on.
    val elevationState: State<Dp> = animateDpAsState(
        targetValue = when {
            !isVisibleState.value -> {
                0.dp
            }

            isCanceling -> {
                0.dp
            }

            else -> {
                30.dp
            }
        },
        animationSpec = tween(durationMillis = 500, easing = LinearOutSlowInEasing),
        label = "shadowElevation",
    )

    // Horizontal margin is 80 dp when the flag is set, otherwise 16 dp.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = if (shouldOnboardingTapGuideButtonBeMovedUpWhenOpen) 80.dp else 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    this.rotationY = rotationYState.value
                    // Camera distance scales with density, which keeps the perspective of the 90
                    // degree turn similar across screen densities.
                    this.cameraDistance = this.density * 2000f
                    this.scaleX = sizeState.value
                    this.scaleY = sizeState.value
                    this.alpha = alphaState.value
                    // Rotation and scale both pivot on the card's middle.
                    this.transformOrigin = TransformOrigin.Center
                }
                .shadow(
                    elevation = elevationState.value,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = Color.Black.copy(alpha = 0.3f),
                    spotColor = Color.Black.copy(alpha = 0.3f),
                )
                .background(Color.White, RoundedCornerShape(8.dp))
                .border(3.dp, Color.Black, RoundedCornerShape(8.dp))
                .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 24.dp),
        ) {
            // Shares matrixState with the dialog, so gestures made here decide what OK saves.
            AdjustmentArea(
                emotion = facePositionAdjustmentPreview,
                onReset = onResetRequest,
                onReplace = onReplaceRequest,
                matrixState = matrixState,
            )

            TextGuide(
                modifier = Modifier.padding(start = 8.dp, top = 32.dp, end = 8.dp)
            )

            // onSave reads matrixState.value only at click time, so it always sends the latest
            // gesture result.
            ControlButtons(
                onSave = { onMatrixChanged(matrixState.value) },
                onCancel = onCancelRequest,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
            )
        }
    }
}

/**
 * Gesture area. It keeps running totals of zoom, pan and rotation, turns them into matrixState,
 * and shows the result through a native sticker view beneath the frame overlay.
 */
@Composable
private fun AdjustmentArea(
    emotion: ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview,
    onReset: () -> Unit,
    onReplace: () -> Unit,
    matrixState: MutableState<Matrix>,
    modifier: Modifier = Modifier,
) {
    // 제스처로 누적된 스케일 / 이동 / 회전 값
    val scaleState = remember(emotion) { mutableFloatStateOf(1f) }
    // Like scaleState, these totals are keyed on emotion, so switching items starts from zero.
    val offsetXState = remember(emotion) { mutableFloatStateOf(0f) }
    val offsetYState = remember(emotion) { mutableFloatStateOf(0f) }
    val rotationState = remember(emotion) { mutableFloatStateOf(0f) }
    val context = LocalContext.current
    // One view per item, shared by the AndroidView factory, the update lambda and the
    // bitmap-loading effect.
    val stickerPreviewView = remember(emotion) { ScaledBitmapView(context) }
    // Ratio of the original image size to the decoded bitmap size. It stays 1 until a bitmap has
    // loaded.
    val bitmapScaleState = remember(emotion) { mutableFloatStateOf(1f) }
    // Falls back to 1 when the fit scale is not positive, so the offset divisions below never
    // divide by zero or flip sign.
    val scale = remember(emotion) {
        derivedStateOf {
            stickerPreviewView.computeFitScale(emotion.stickerSize).takeIf { it > 0f } ?: 1f
        }
    }

    // preScale applies first, mapping decoded bitmap pixels to original-image coordinates before
    // matrixState places them. Example: with a scale of 2, bitmap pixel (100, 50) becomes (200,
    // 100) before the transform.
    val scaledMatrix = remember(emotion) {
        derivedStateOf {
            Matrix(matrixState.value).apply {
                preScale(bitmapScaleState.floatValue, bitmapScaleState.floatValue)
            }
        }
    }

    // An aspect ratio of 1.1666666 is width over height, about 7:6. For example, a width of 350 dp
    // gives a height of 300 dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1.1666666f)
            .border(3.dp, Color.Black, RoundedCornerShape(6.dp))
            .clipToBounds()
            .pointerInput(emotion) {
                // Each callback brings deltas. Zoom is multiplied into the total, while pan and
                // rotation are added. The pointerInput key restarts detection for a new item.
                detectTransformGestures { _, pan, zoom, rotation ->
                    scaleState.floatValue = scaleState.floatValue * zoom
                    offsetXState.floatValue = offsetXState.floatValue + pan.x
                    offsetYState.floatValue = offsetYState.floatValue + pan.y
                    rotationState.floatValue = rotationState.floatValue + rotation
                }
            }
    ) {
        // The factory runs only once per key, so a new item must recreate the view.
        key(emotion) {
            // The update lambda reads scaledMatrix.value, so it runs again whenever the matrix or
            // the bitmap scale changes.
            AndroidView(
                factory = {
                    val image = ProjectBaseType.Image.SingleImage(emotion.imageUri, null)
                    val obdeNexView = context.createObdeNexView(emotion.obdeNexToolBarItem)
                    ProjectPreviewLayout(context, image).also { frameView ->
                        frameView.projectLayout.elementsLayout.addView(
                            stickerPreviewView,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        // Added after the sticker view, so in FrameLayout order the frame overlay
                        // is drawn on top of the sticker.
                        frameView.projectLayout.elementsLayout.addView(obdeNexView)
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp)),
                update = { _ ->
                    stickerPreviewView.setContentMatrix(
                        scaledMatrix.value,
                        emotion.stickerSize,
                    )
                },
            )
        }

        // Reset zeroes the gesture totals and restores the base matrix before calling onReset. The
        // effect below then rebuilds the same base matrix from identity totals.
        AdjustmentActionButtons(
            onReplace = onReplace,
            onReset = {
                scaleState.floatValue = 1f
                offsetXState.floatValue = 0f
                offsetYState.floatValue = 0f
                rotationState.floatValue = 0f
                matrixState.value = Matrix(emotion.transformMatrix)
                onReset()
            }
        )
    }

    // Decodes off the main thread. A new emotion cancels the previous load.
    LaunchedEffect(emotion) {
        val bitmap = withContext(SchedulerProvider.io()) {
            val uri = emotion.imageUri
            val applicationContext = context.applicationContext
            // An unreadable URI yields null, so no bitmap is set.
            if (!uri.canOpenUri(applicationContext)) {
                return@withContext null
            }

            val result = try {
                // The decode size is not tied to originalImageSize, which is why bitmapScaleState must
                // be computed from the actual bitmap.
                val size = Size(emotion.stickerSize.width * 2, emotion.stickerSize.height * 2)
                    .fitWithin(emotion.originalImageSize)
                // Asks for twice the sticker size, adjusted by fitWithin against
                // originalImageSize.
                Result.success(getBitmap(context, emotion.imageUri, size))
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of becoming a failure
                // result.
                throw e
            } catch (e: Exception) {
                // Any other decode error becomes null at getOrNull, which leaves the preview
                // empty.
                Result.failure(e)
            }
            result.getOrNull()
        }

        // A zero width or height would divide by zero. A null bitmap leaves bitmapScaleState at 1 and
        // sets no bitmap.
        if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
            // The larger of the two ratios is used. Example: original 4000x3000 with a bitmap of
            // 800x500 gives max(5, 6) = 6.
            bitmapScaleState.floatValue = max(
                emotion.originalImageSize.width.toFloat() / bitmap.width,
                emotion.originalImageSize.height.toFloat() / bitmap.height
            )
            // scaledMatrix is read after bitmapScaleState has been assigned, so the matrix passed
            // here already includes the new bitmap scale.
            stickerPreviewView.setBitmap(
                bitmap,
                scaledMatrix.value,
                emotion.stickerSize
            )
        }
    }

    // Runs again whenever any gesture total or the fit scale changes. Each run rebuilds from the
    // base matrix instead of adding onto the previous result.
    LaunchedEffect(
        scaleState.floatValue,
        offsetXState.floatValue,
        offsetYState.floatValue,
        rotationState.floatValue,
        scale.value
    ) {
        // Starting from the item's own transform every time keeps the totals from being applied
        // twice.
        val baseMatrix = Matrix(emotion.transformMatrix)
        // Offsets are measured on screen, so they are divided by the view's fit scale
        val dx = offsetXState.floatValue / scale.value
        val dy = offsetYState.floatValue / scale.value
        // Maps the center of the original image through the base matrix to find where that center
        // sits in the output.
        val center = floatArrayOf(
            emotion.originalImageSize.width / 2f,
            emotion.originalImageSize.height / 2f
        )
        baseMatrix.mapPoints(center)
        val centerX = center[0]
        val centerY = center[1]

        val newMatrix = Matrix(baseMatrix)
        // The pivot moves with the pan, so rotation and scaling happen around the image's current
        // center.
        val pivotX = centerX + dx
        val pivotY = centerY + dy
        // Order is translate, then rotate, then scale. Example: identity base, a 1000x800 image,
        // fit scale 0.5 and pan (10, 20) give dx 20 and dy 40, with pivot (520, 440). Zoom and
        // rotation about that pivot leave the center at (520, 440).
        newMatrix.postTranslate(dx, dy)
        newMatrix.postRotate(rotationState.floatValue, pivotX, pivotY)
        newMatrix.postScale(scaleState.floatValue, scaleState.floatValue, pivotX, pivotY)

        // Set main matrix that will be used for saving / showing final result
        matrixState.value = newMatrix
    }
}

/**
 * The BoxScope receiver allows bottom-end alignment. Reset covers 8 to 40 dp from the right edge,
 * and replace ends 48 dp from it, which leaves an 8 dp gap.
 */
@Composable
private fun BoxScope.AdjustmentActionButtons(
    onReplace: () -> Unit,
    onReset: () -> Unit
) {
    Image(
        painter = painterResource(R.drawable.ic_replace),
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(end = 48.dp, bottom = 8.dp)
            .size(32.dp)
            .clip(CircleShape)
            .appClickable(onClick = onReplace)
    )
    Image(
        painter = painterResource(R.drawable.ic_reset),
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(8.dp)
            .size(32.dp)
            .clip(CircleShape)
            .appClickable(onClick = onReset)
    )
}

/**
 * IntrinsicSize.Max combined with weight(1f) gives both buttons the width of the wider label, and
 * the outer Row centers the pair.
 */
@Composable
private fun ControlButtons(
    onSave: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center
    ) {
        Row(
            modifier = Modifier.width(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Outlined Cancel button, which routes to onCancelRequest.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .clip(RoundedCornerShape(50.dp))
                    .border(2.dp, Color.Black, RoundedCornerShape(50.dp))
                    .appClickable(onClick = onCancel)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.RenewAdjustCharacterToolTipView_Button_Cancel),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                )
            }

            // Filled OK button, which triggers the deferred save.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(30.dp)
                    .clip(RoundedCornerShape(50.dp))
                    .background(Color.Black, RoundedCornerShape(50.dp))
                    .appClickable(onClick = onSave)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.Common_Button_OK),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                )
            }
        }
    }
}

/**
 * A single line of guide text shown below the adjustment area.
 */
@Composable
private fun TextGuide(
    modifier: Modifier = Modifier
) {
    val guideText = stringResource(R.string.RenewAdjustCharacterToolTipView_GuideLabel)

    Text(
        text = guideText,
        modifier = modifier,
        style = TextStyle(
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
        )
    )
}

/**
 * The frame image and its mask come from the same obdeNexId.
 */
private fun Context.createObdeNexView(
    obdeNexToolBarItem: ObdeNexToolBarItem,
): FramedProjectElement {
    // Both sources are built from the same id; this one takes the frame and the next takes the
    // mask.
    val obdeNexImageSource = ImageSource.createDecoFrameSource(
        obdeNexToolBarItem.obdeNexId,
        obdeNexToolBarItem.frame,
    )
    val obdeNexMaskSource = ImageSource.createDecoFrameSource(
        obdeNexToolBarItem.obdeNexId,
        obdeNexToolBarItem.mask,
    )
    // Returned as FramedProjectElement and added above the sticker view, with the image source
    // passed first and the mask second.
    return OverlayElementView(this).apply {
        setImageSources(
            obdeNexImageSource,
            obdeNexMaskSource,
        )
    }
}

package editor.frames

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.editor.EditorFocus
import app.editor.EditorState
import coil.compose.AsyncImage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

/** The strip's padding before its first item, in dp. */
private const val StartPadding = 16f

/**
 * The frame strip of an animated sticker's photos, under the edit area: the sticker's duration
 * (one of [schedule]'s), the photos in playing order, and the add button. A long press on a photo
 * drags it to another place. What the user does goes to [observer].
 */
@Composable
internal fun FrameStrip(
    state: EditorState,
    focus: EditorFocus,
    observer: PlaybackObserver?,
    modifier: Modifier = Modifier,
) {
    val images = state.selectedImageUris.toList()
    // Swaps show at once while a photo is dragged; the project moves it when the drag ends.
    val order = remember(images) { images.toMutableStateList() }
    val listState = rememberLazyListState()
    val hapticFeedback = LocalHapticFeedback.current
    val selectedIndices = remember { mutableStateOf(listOf<Int>()) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val dragging = remember { mutableStateOf(false) }
    val selectedFrame = remember { mutableStateOf<LazyListItemInfo?>(null) }
    val selectedIndex = remember { mutableStateOf<Int?>(null) }
    val scrollChannel = remember { Channel<Float>(Channel.CONFLATED) }
    LaunchedEffect(listState) { scrollChannel.consumeAsFlow().collect(FrameScrollCollector(listState)) }
    val swap by rememberUpdatedState<(Int, Int) -> Unit> { from, to -> order.add(to, order.removeAt(from)) }
    val dragHandler = remember(listState, observer, state) {
        FrameDragPointerHandler(
            StartPadding, listState, hapticFeedback, observer, selectedFrame, dragging, selectedIndices,
            selectedIndex, state, dragOffset, { from, to -> swap(from, to) }, scrollChannel,
        )
    }
    // A photo tapped alone (not one picked up to drag) takes the focus, at the time it starts to play.
    LaunchedEffect(selectedIndices.value) {
        if (!dragging.value) selectedIndices.value.singleOrNull()?.let { observer?.onSourceChanged(order[it], state.duration * it) }
    }
    // The mark goes with the focus: once the focus is off the marked photo (closed, all photos, a drag ended), the
    // mark is dropped, so a tap on that photo gives it the focus again.
    LaunchedEffect(focus, dragging.value) {
        if (!dragging.value && (focus as? EditorFocus.ImageFocus)?.frameIndex != selectedIndices.value.singleOrNull()) selectedIndices.value = emptyList()
    }
    var durationsShown by remember { mutableStateOf(false) }
    val seconds = state.position / 1000
    Column(modifier.fillMaxWidth()) {
        if (durationsShown) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                schedule.forEach { option ->
                    Image(
                        painterResource(option.normalImageRes),
                        stringResource(R.string.durationSeconds, option.duration.inWholeSeconds.toInt()),
                        Modifier.size(40.dp).clickable {
                            durationsShown = false
                            observer?.onDurationChanged(option.duration.inWholeMilliseconds)
                        },
                    )
                }
            }
        }
        LazyRow(
            Modifier.fillMaxWidth().pointerInput(dragHandler, dragHandler),
            listState,
            PaddingValues(horizontal = StartPadding.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            // While a photo is dragged the strip scrolls only when the photo reaches its edge.
            userScrollEnabled = !dragging.value,
        ) {
            item {
                StripButton(stringResource(R.string.durationSeconds, seconds.toInt())) {
                    observer?.onStop()
                    durationsShown = !durationsShown
                }
            }
            items(order.size, contentType = ListItemLookup(order)) { index ->
                FrameItemsContent(order, focus, hapticFeedback, selectedIndices, dragOffset, dragging)(this, index)
            }
            item { StripButton(stringResource(R.string.framesAddImage)) { observer?.onPause() } }
        }
    }
}

@Composable
private fun StripButton(text: String, onClick: () -> Unit) {
    Box(Modifier.size(FrameSize).background(Color.DarkGray).clickable(onClick = onClick), Alignment.Center) {
        Text(text, color = Color.White)
    }
}

private val FrameSize = 56.dp

/** One photo of the strip; [bottomEndIndicator] marks it with a dot. */
@Composable
internal fun imageFrameItemWrapper(uri: Uri, isSelected: Boolean, modifier: Modifier, bottomEndIndicator: Boolean) {
    Box(modifier.size(FrameSize).then(if (isSelected) Modifier.border(2.dp, Color.White) else Modifier)) {
        AsyncImage(uri, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (bottomEndIndicator) {
            Box(Modifier.align(Alignment.BottomEnd).size(8.dp).background(Color.White, CircleShape))
        }
    }
}

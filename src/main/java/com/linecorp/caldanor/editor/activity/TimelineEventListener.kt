/*
 * Each callback fetches the controller and view model from the activity at call time rather than
 * holding them. Callbacks that carry a playback time seek the controller to it, and an index move
 * is applied to the project view before the seek. The bodies do not always match the override
 * names: onPause opens the image picker and onStop pauses the controller, so go by the body when
 * changing behaviour.
 */
package com.linecorp.caldanor.editor.activity

import android.net.Uri
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import com.linecorp.caldanor.gallery.PickGalleryMediaLaunchData
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import app.editor.EditorFocus
import app.editor2.EditorTop as Events
import editor.frames.PlaybackObserver
import logging.Logger2
import app.editor.selection.toImageSelection
import timing.Duration

/**
 * Sends timeline playback callbacks on to the project view, the project controller and event
 * tracking. The editor screen names it [ImageFrameActions].
 */
class TimelineEventListener(
    private val activity: EditorActivity,
    private val imageProjectView: ImageProjectView,
) : PlaybackObserver {
    /**
     * Moves the image in the view from fromIndex to toIndex first, then seeks the controller to
     * playbackTime.
     */
    override fun onSegmentSkipped(
        fromIndex: Int,
        toIndex: Int,
        playbackTime: Long,
    ) {
        Logger2.log("onFrameMoved from $fromIndex to $toIndex")
        imageProjectView.moveImage(fromIndex, toIndex)
        val editorProjectController = activity.getEditorProjectController()
        editorProjectController.seekTo(playbackTime)
    }

    /**
     * Replaces whatever focus the editor holds with root focus.
     */
    override fun onPlay() {
        activity.getEditorViewModelOf().updateState(EditorFocus.RootFocus())
    }

    /**
     * Logs the add-image top bar event, then opens the gallery picker in add-multiple-photos mode
     * with the view's current image URIs.
     */
    override fun onPause() {
        activity.trackingUtil.logEvent(
            Events.EditorTopBar.EditorTopBarEvents.addImage(),
        )
        activity.getImagePickerLauncher().launch(
            PickGalleryMediaLaunchData(
                GalleryConfig.ForAnimatedSticker(
                    activity.getLanviLioOf(),
                    imageProjectView.state.allImageUris,
                    AnimatedStickerGalleryPickerMode.AddMultiplePhotos,
                ),
            ),
        )
    }

    /**
     * Pauses the controller's playback, then logs the duration panel event.
     */
    override fun onStop() {
        activity.getEditorProjectController().apply {
            pausePlayback()
        }
        activity.trackingUtil.logEvent(
            Events.EditorTopBar.EditorTopBarEvents.durationPanel(),
        )
    }

    override fun onSourceChanged(
        uri: Uri,
        playbackTime: Long,
    ) {
        activity.trackingUtil.logEvent(Events.EditorTopBar.EditorTopBarEvents.selectFrame())
        activity.apply {
            // Seeks and changes focus only when the URI maps to a selection in the view; a null
            // result leaves both untouched, though the event is already logged.
            toImageSelection(imageProjectView, uri)?.let { imageSelection ->
                getEditorProjectController().seekTo(playbackTime)
                this.getEditorViewModelOf().updateState(imageSelection)
            }
        }
    }

    override fun onItemChanged(
        index: Int,
        uri: Uri,
        playbackTime: Long,
    ) {
        Logger2.log("onUserScrollToTimeline index: $index playbackTime: ${Duration.format(playbackTime)}")
        // Only seeks; the index and the formatted time serve just the log line.
        activity.apply {
            getEditorProjectController().seekTo(playbackTime)
        }
    }

    override fun onDurationChanged(duration: Long) {
        Logger2.log("onDurationChanged: ${Duration.format(duration)}")
        // Sets the exporting flag before applying the new duration, then logs the duration as the
        // Int of the seconds that Duration.getSeconds gives.
        activity.apply {
            setExportingFlag(true)
            getEditorProjectController().setVideoDuration(duration)
            trackingUtil.logEvent(
                Events.DurationPanel.DurationPanelEvents.duration(
                    Duration.getSeconds(duration).toInt(),
                ),
            )
        }
    }

    /**
     * Logs the reorder drag event and changes no state.
     */
    override fun onComplete() {
        activity.trackingUtil.logEvent(Events.ReorderImage.ReorderImageEvents.drag())
    }
}

typealias ImageFrameActions = TimelineEventListener

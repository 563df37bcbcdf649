/*
 * Runs face detection on a bitmap in the background and exposes the found faces as a state flow,
 * with the chosen face index held as Compose state. Each request takes an id from an increasing
 * counter. A request may publish its results only if its id still matches the counter when
 * detection ends. So a reset or a newer bitmap invalidates older work even if cancellation arrives
 * late. Both detectFaces and reset clear the results and the selection before anything new is
 * published.
 */
package app.editor.flow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.compose.runtime.mutableStateOf
import app.imageutil.FaceProcessor
import app.lifecycle.SchedulerProvider
import com.linecorp.caldanor.model.DetectedObject
import app.facelist.FaceListState
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.CompositeLogger
import logging.LogTag

class FaceDetectionState(
    private val coroutineScope: CoroutineScope,
) : FaceListState {

    /**
     * In-flight detection; cancelled by each new request and by reset.
     */
    private var detectionJob: Job? = null
    /**
     * Bitmap of the latest request, compared by identity to skip repeat calls. It is cleared on
     * reset or when the current request fails, so the same bitmap can be retried.
     */
    private var targetBitmap: Bitmap? = null

    override var selectedIndex = mutableStateOf<Int?>(null)
        private set

    private val _results = MutableStateFlow<PersistentList<DetectedObject>>(persistentListOf())
    override val results: StateFlow<PersistentList<DetectedObject>> = _results.asStateFlow()
    /**
     * Both the source of request ids and the lock that guards targetBitmap and _results together.
     */
    private val requestCounter = AtomicLong()

    fun reset() {
        synchronized(requestCounter) {
            // Bumping the counter under the lock invalidates any running request before results
            // are cleared, so a late finisher can't republish old faces.
            requestCounter.incrementAndGet()
            targetBitmap = null
            _results.value = persistentListOf()
        }
        selectedIndex.value = null
        detectionJob?.cancel()
        detectionJob = null
    }

    fun detectFaces(context: Context, targetBitmap: Bitmap) {
        // Identity check: the same Bitmap instance does nothing while it is the target, even if
        // its detection is still running. A different instance with equal pixels starts a new run.
        if (this.targetBitmap === targetBitmap) {
            return
        }
        detectionJob?.cancel()
        // Example: if request 3 is running and this call moves the counter to 4, request 3's
        // result is later dropped because 3 != 4.
        val requestId = synchronized(requestCounter) {
            val id = requestCounter.incrementAndGet()
            this.targetBitmap = targetBitmap
            _results.value = persistentListOf()
            id
        }
        selectedIndex.value = null
        detectionJob = coroutineScope.launch(SchedulerProvider.instance.io()) {
            try {
                val faceProcessor = FaceProcessor.create(context, targetBitmap)
                val detectionResult = faceProcessor.detectFaces()
                // Only the latest request may publish its result
                synchronized(requestCounter) {
                    if (requestCounter.get() == requestId) {
                        _results.value = detectionResult.toPersistentList()
                    }
                }
            } catch (e: CancellationException) {
                // ignore
            } catch (e: Exception) {
                // On failure, targetBitmap is cleared only if this is still the latest request, so
                // retrying the same bitmap is not skipped. A newer request's target is left
                // untouched.
                if (requestCounter.get() == requestId) {
                    this@FaceDetectionState.targetBitmap = null
                }
                CompositeLogger.error(
                    throwable = e,
                    logTag = LogTag.FACE_DETECTION_ERROR,
                    message = "Failed to detect faces." +
                        " targetBitmap size: w = ${targetBitmap.width},  h = ${targetBitmap.height}",
                )
            }
        }
    }

    /**
     * Null when nothing is selected or the index is past the current results, e.g. after a new
     * request cleared them.
     */
    fun getSelectedFaceRect(): Rect? =
        selectedIndex.value
            ?.let { results.value.getOrNull(it) }
            ?.rectangle
}

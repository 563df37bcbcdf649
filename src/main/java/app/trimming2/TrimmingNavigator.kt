/*
 * Drives the trimming editor's states. Each changeToX call loads a bitmap on ioDispatcher and
 * builds an ImageState from it. Then, on mainDispatcher, it records from/to pairs in a history
 * deque, publishes InitialState values through screenState, and navigates for other states. undo
 * removes the latest pair and pops the back stack. History is restored from viewStateStore at
 * construction and saved back by saveStateHistory.
 */
package app.trimming2

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel
import com.linecorp.caldanor.model.viewmodel.ViewStateOwner
import com.linecorp.caldanor.model.viewmodel.ViewStateStore
import app.lifecycle.SchedulerProvider
import app.extension.toFloatArray
import keys.TrimmingStateKeys
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.navigation.NavHostController
import app.mask.ImageState

class TrimmingNavigator(
    val viewModel: EditImageViewModel,
    override val navController: NavHostController,
    override var viewStateStore: ViewStateStore?,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher = SchedulerProvider.instance.defaultThread()
) : StateChanger, ViewStateOwner {

    /**
     * Starts as EmptyState; reset returns it there, and init may replace it from restored history.
     */
    private val mainScreenState = MutableStateFlow<ImageState.InitialState>(ImageState.InitialState.EmptyState)
    override val screenState: StateFlow<ImageState.InitialState> = mainScreenState.asStateFlow()

    /**
     * Restored from viewStateStore when a saved deque exists, else a new empty one; the cast is
     * unchecked, so its elements are assumed to be StatePair.
     */
    @Suppress("UNCHECKED_CAST")
    private val stateHistory: ArrayDeque<StateChanger.StatePair> =
        viewStateStore?.popState(TrimmingStateKeys.STATE_HISTORY, ArrayDeque::class.java) as ArrayDeque<StateChanger.StatePair>? ?: ArrayDeque()


    /**
     * Must stay below the stateHistory initialiser, since initialisers and init blocks run in
     * declaration order.
     */
    init {
        selectMainState()
    }

    override val currentEntry: StateChanger.StatePair?
        get() {
            return if (stateHistory.isEmpty()) null else stateHistory.last()
        }

    private fun selectMainState() {
        // Takes the newest pair whose from is an InitialState, so history [(null, Tutorial),
        // (Tutorial, Masked)] yields Tutorial; the first recorded pair has a null from and never
        // matches.
        val latestInit = stateHistory.findLast { it.from is ImageState.InitialState }
        if (latestInit != null) {
            mainScreenState.value = latestInit.from as ImageState.InitialState
        }
    }
    private fun navigateForState(state: ImageState) {
        // Only MaskedState has a destination; every other state leaves navigation unchanged.
        val route = when(state) {
            is ImageState.MaskedState -> TrimmingRoute.AutoFinetuneRoute
            else -> null
        }
        if (route != null) {
            navController.navigate(route.route)
        }
    }

    override fun changeToState(
        forceUseSourceImage: Boolean,
        imageMatrix: Matrix?,
        newStateProvider: (Bitmap) -> ImageState
    ) {
        viewModel.viewModelScope.launch(ioDispatcher) {
            // With forceUseSourceImage, loadImage(true) is always used; otherwise the cached
            // bitmap is reused, with loadImage(false) only as a fallback.
            val bitmap = if (forceUseSourceImage) viewModel.loadImage(true) else (viewModel.getBitmap() ?: viewModel.loadImage(false))
            // A failed load publishes IdleState and leaves history and baseMatrixValues
            // untouched.
            if (bitmap == null) {
                // error
                mainScreenState.value = ImageState.InitialState.IdleState
                return@launch
            }
            if (imageMatrix != null) {
                // Set before newStateProvider runs, so providers that read baseMatrixValues see
                // this matrix; with a null matrix they see the previous values.
                viewModel.baseMatrixValues = imageMatrix.toFloatArray()
            }
            val newState = newStateProvider.invoke(bitmap)
            withContext(mainDispatcher) {
                // from is the latest pair's to, or null when history is empty.
                val statePair = StateChanger.StatePair(currentEntry?.to, newState)
                // The first main state is recorded, so history is non-empty once the screen shows.
                if (stateHistory.isEmpty() && newState is ImageState.InitialState) {
                    stateHistory.addLast(statePair)
                }
                // Apart from the first, InitialState values are published but not added to
                // history.
                if (newState is ImageState.InitialState) {
                    mainScreenState.value =  newState
                } else {
                    val savePair = if (statePair.from is ImageState.InitialState
                        && statePair.to is ImageState.InitialState
                    ) null else statePair

                    // Recorded before navigating, so an undo from the new destination removes this
                    // pair.
                    savePair?.let { stateHistory.addLast(it) }
                    navigateForState(newState)
                }
            }
        }
    }

    /**
     * The TutorialState gets a fresh Matrix filled from baseMatrixValues, which changeToState has
     * just set from imageMatrix.
     */
    fun changeToAutoTrimState(imageMatrix: Matrix, showTutorial: Boolean) {
        changeToState(newStateProvider = { bitmap ->
            val matrix = Matrix().apply {
                viewModel.baseMatrixValues?.let { setValues(it) }
            }
            ImageState.InitialState.TutorialState(bitmap, matrix, showTutorial)
        }, imageMatrix = imageMatrix)
    }

    fun changeToImageState(imageMatrix: Matrix) {
        changeToState(newStateProvider = { bitmap ->
            val matrix = Matrix().apply {
                viewModel.baseMatrixValues?.let { setValues(it) }
            }
            ImageState.InitialState.MatrixState(bitmap, matrix)
        }, imageMatrix = imageMatrix)
    }

    /**
     * imageMatrix is both saved to baseMatrixValues and passed unchanged to the MaskedState.
     */
    fun changeToMaskedState(
        imageMatrix: Matrix,
        maskedImage: Bitmap,
        mask: Bitmap
    ) {
        // The loaded bitmap is ignored, but a failed load still ends in IdleState.
        changeToState(newStateProvider = { bitmap ->
            ImageState.MaskedState(maskedImage, mask, imageMatrix)
        }, imageMatrix = imageMatrix)
    }

    fun undo() {
        // An empty history publishes nothing, but navController.popBackStack() is still called.
        val prevState = if (stateHistory.isEmpty()) null else stateHistory.removeLast().to
        if (prevState is ImageState.InitialState) {
            // This is the removed pair's own to state; a removed MaskedState leaves screenState
            // unchanged.
            mainScreenState.value = prevState
        }
        navController.popBackStack()
    }

    /**
     * Clears only the screen state; history and navigation are kept.
     */
    fun reset() {
        mainScreenState.value = ImageState.InitialState.EmptyState
    }

    fun changeToFinetuneState(imageMatrix: Matrix, showTutorial: Boolean) {
        changeToState(newStateProvider = { bitmap ->
            val matrix = Matrix().apply {
                viewModel.baseMatrixValues?.let { setValues(it) }
            }
            ImageState.InitialState.ShowTutorialState(bitmap, matrix, showTutorial)
        }, imageMatrix = imageMatrix)
    }

    /**
     * No imageMatrix is passed, so baseMatrixValues keep their previous values.
     */
    fun changeToPreviewState() {
        changeToState(forceUseSourceImage = true) { bitmap ->
            ImageState.InitialState.InitialOnlyState(bitmap)
        }
    }

    /**
     * An empty history is not written, and nothing is saved while viewStateStore is null.
     */
    fun saveStateHistory() {
        if (!stateHistory.isEmpty()) {
            viewStateStore?.putState(TrimmingStateKeys.STATE_HISTORY, stateHistory)
        }
    }
}

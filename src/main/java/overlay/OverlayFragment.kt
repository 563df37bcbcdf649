/*
 * Shows the downloadable fonts as a Compose screen inside a fragment. The data comes from the font
 * view model held by the hosting CustomPhotoEditorActivity. The screen collects the view model's
 * state flow and draws one of three layouts: a spinner while loading, a retry button on error, or
 * a list of fonts with one action each. Each action calls back into the view model, whose flow
 * then redraws the row. onStart and onStop mark on the view model whether this screen is visible.
 */
package overlay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.linecorp.caldanor.R
import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import fontdownload.DownloadState
import fontdownload.FontListState

/**
 * The fonts that can be downloaded, over the photo editor's font panel: each font's name with a
 * button that downloads it, stops its download or removes it again.
 */
class OverlayFragment : Fragment() {
    /**
     * A getter rather than a stored value, so the activity is looked up on each use; it throws if
     * the fragment is detached or is hosted by any other activity class.
     */
    private val fontViewModel get() = (requireActivity() as CustomPhotoEditorActivity).fontViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Collection follows the lifecycle, so updates pause while it is below STARTED and
                // resume with the latest state.
                val state by fontViewModel.downloadFontsUiStateFlow.collectAsStateWithLifecycle()
                Column(Modifier.fillMaxSize().background(Color.White)) {
                    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Back pops the parent fragment manager's back stack, so this screen
                        // closes this way only if it was added to that stack.
                        TextButton(onClick = { parentFragmentManager.popBackStack() }) { Text(stringResource(R.string.app_bar_back)) }
                    }
                    when (val fonts = state) {
                        is FontListState.Loading -> CircularProgressIndicator(Modifier.padding(16.dp))
                        is FontListState.Error -> TextButton(onClick = fontViewModel::reloadCreatorsStudioFontList) {
                            Text(stringResource(R.string.font_download_retry))
                        }
                        is FontListState.Success -> LazyColumn {
                            // Keys rows by font id, so a row keeps its identity when fonts are
                            // added, removed or reordered.
                            items(fonts.downloadFontUiStateList, key = { it.font.id }) { item ->
                                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text(item.font.name)
                                    Spacer(Modifier.weight(1f))
                                    // A font shows cancel while downloading, delete once
                                    // completed, and download in any other state.
                                    when (item.downloadState) {
                                        DownloadState.Downloading -> TextButton(onClick = { fontViewModel.cancelFontDownload(item.font.id) }) {
                                            Text(stringResource(R.string.font_download_cancel))
                                        }
                                        DownloadState.Completed -> TextButton(onClick = { fontViewModel.removeFont(item.font) }) {
                                            Text(stringResource(R.string.font_download_management_delete))
                                        }
                                        else -> TextButton(onClick = { fontViewModel.downloadFont(item.font) }) {
                                            Text(stringResource(R.string.font_download))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Set here and cleared in onStop, so the flag is true exactly while the fragment is
        // started.
        fontViewModel.isShowingDownloadFontsScreen = true
    }

    override fun onStop() {
        // The flag is cleared before super.onStop, the reverse of onStart's order, so it is
        // already false while the fragment stops.
        fontViewModel.isShowingDownloadFontsScreen = false
        super.onStop()
    }
}

package app.ui.component

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import rp.LayoutResources

@SuppressLint("InflateParams")
@Composable
fun LcsAndroidSlider(
    sliderState: SliderState,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The SeekBar is remembered, so recompositions reuse one inflated view.
    val seekBar = remember {
        LayoutInflater.from(context).inflate(LayoutResources.seekBar, null) as SeekBar
    }

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            seekBar.apply {
                // The range is 30 to 200, and SeekBar clamps a progress outside it to the nearest
                // bound.
                max = 200
                min = 30
                progress = sliderState.progress
                setOnSeekBarChangeListener(SliderSeekBarListener(sliderState))
            }
        },
    )
}

/*
 * Provides a Compose screen where the user sets APNG encode options, picks a video, and sees the
 * encode result. ApngEncodeResultScreen holds the screen state and the options captured when
 * Encode is pressed. Pressing Encode stores those options and opens the video picker. The picker
 * callback starts a coroutine that collects the encode flow and turns Success or Error results
 * into a new state. ApngEncodeResultScreenInternal draws either a spinner, or the option controls
 * together with an error card or two result cards. generateMainImage writes a main image from a
 * source file, then reads the PNG chunks back to build an EncodeInfo.
 */
package bratevo.ui

import android.content.Context
import android.net.Uri
import android.util.Size
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import bratevo.R
import apng.ColorType
import app.ui.component.RadioOption
import app.encode.EncodeUseCaseConfig
import framerate.FrameDuration as DurationType
import animatedsticker.model.EncodeResult
import bratevo.encode.millisToSeconds
import animatedsticker.apng.ApngEncodeUsecase
import animatedsticker.apng.ApngMainImageGenerator
import app.sticker.tempfile.TempFileManager
import app.apng2.AnimationType as ApngAnimationState
import app.apng2.ApngAsyncImage
import app.apng2.rememberApngAnimationController
import logging.Logger2
import bratevo.modifier.clickableNoRipple
import app.png.PngChunkReader
import bratevo.state.ApngEncodeUiState
import app.editor.project.VideoCompositionInput
import androidx.compose.foundation.layout.FlowRow
import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import chunk.AnimationControlChunk as ACTLChunk
import chunk.HeaderChunk as IHDRChunk
import chunk.PaletteChunk
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Renders one EncodeInfo as an animated preview next to a column of labelled values. When info is
 * null, every label becomes an empty string, so an Idle screen shows the card layout with blank
 * text. The preview is drawn only when info has a file.
 */
@Composable
fun ApngEncodeResultCard(
    title: String,
    info: EncodeInfo?,
    modifier: Modifier = Modifier
) {
    Card(modifier, shape = RoundedCornerShape(4.dp), elevation = 4.dp) {
        Column(Modifier.padding(8.dp)) {
            Text(text = title, modifier = Modifier.padding(bottom = 8.dp))
            Row(Modifier.fillMaxWidth()) {
                // In Compose previews, LocalInspectionMode is true, so a fixed 128x108 dp gray box
                // stands in for the animated image and no file is loaded.
                if (LocalInspectionMode.current) {
                    // Placeholder in place of the animated image in previews
                    Card(
                        modifier = Modifier.size(128.dp, 108.dp).align(Alignment.CenterVertically),
                        backgroundColor = Color.DarkGray
                    ) {}
                } else {
                    // weight(1f) gives the image card whatever row width the text column leaves,
                    // so the preview shrinks as the labels grow wider.
                    Card(
                        modifier = Modifier.align(Alignment.CenterVertically).wrapContentSize().weight(1f),
                        backgroundColor = Color.Yellow
                    ) {
                        val mainFile = info?.file
                        if (mainFile != null) {
                            // The controller is remembered, so it keeps its animation state across
                            // recompositions of this card. It starts in the Started state.
                            val apngController = rememberApngAnimationController(ApngAnimationState.Started)

                            ApngAsyncImage(
                                mainFile,
                                null,
                                Modifier.aspectRatio(1.1851852f).clickableNoRipple {
                                    // Tapping the image calls play with Started. The tap uses no
                                    // ripple, so the user gets no visual feedback.
                                    apngController.play(ApngAnimationState.Started)
                                },
                                apngController
                            )
                        }
                    }
                }
                Column(Modifier.padding(start = 8.dp)) {
                    // Width and height are shown only when imageSize is non-null. Otherwise the
                    // Text still takes its row, with empty content.
                    Text(
                        text = info?.imageSize?.width?.let { stringResource(R.string.apng_result_width, it) } ?: "",
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    Text(
                        text = info?.imageSize?.height?.let { stringResource(R.string.apng_result_height, it) } ?: "",
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // The color type is turned into a string resource id by colorModeLabel and
                    // then nested into the formatted label as a resolved string.
                    Text(
                        text = info?.colorType?.colorModeLabel()?.let {
                            stringResource(R.string.apng_result_color_type, stringResource(it))
                        } ?: "",
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // File.length() gives the size in bytes and returns 0 for a missing file, so a
                    // missing file shows as 0.0KB instead of hiding the row.
                    Text(
                        text = info?.file?.length()?.let {
                            stringResource(R.string.apng_result_file_size, "${it.bytesToKilobytes()}KB")
                        } ?: "",
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // The encode time comes from spentTime, which is in milliseconds. Unlike the
                    // labels above, this one and the three below depend only on info being
                    // non-null.
                    Text(
                        text = info?.let { millisToSeconds(it.spentTime) }?.let {
                            stringResource(R.string.apng_result_encode_time, "$it seconds")
                        } ?: ""
                    )
                    Text(
                        text = info?.let { it.numberOfFrames.toString() }?.let {
                            stringResource(R.string.apng_result_frame_count, it)
                        } ?: ""
                    )
                    Text(
                        text = info?.let { it.loopCount.toString() }?.let {
                            stringResource(R.string.apng_result_loop_count, it)
                        } ?: ""
                    )
                    Text(
                        text = info?.let { it.numberOfColorsInPalette.toString() }?.let {
                            stringResource(R.string.apng_result_palette_size, it)
                        } ?: ""
                    )
                }
            }
        }
    }
}

/**
 * Floating-point division with no rounding, so 1536 bytes gives 1.5 and 1000 bytes gives
 * 0.9765625. The value is printed as is, with a "KB" suffix.
 */
private fun Long.bytesToKilobytes(): Float = this / 1024F

/**
 * Because this when is used as an expression with no else branch, it must cover every ColorType.
 * Adding a ColorType entry therefore requires adding a label resource here.
 */
private fun ColorType.colorModeLabel(): Int {
    return when (this) {
        ColorType.FullColor -> R.string.color_type_full_color
        ColorType.Indexed -> R.string.color_type_indexed
        ColorType.RGB -> R.string.color_type_rgb
        ColorType.Grayscale -> R.string.color_type_grayscale
    }
}

/**
 * Shown in place of both result cards when the state is Error. It shows only the exception
 * message.
 */
@Composable
private fun ApngEncodeErrorCard(message: String, modifier: Modifier = Modifier) {
    Card(modifier, shape = RoundedCornerShape(4.dp), elevation = 4.dp) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(text = message)
        }
    }
}

/**
 * Stateful entry point: it owns the UI state and the picker launcher, and it passes the stateless
 * rendering to ApngEncodeResultScreenInternal.
 */
@Composable
fun ApngEncodeResultScreen(tempFileManager: TempFileManager, modifier: Modifier = Modifier) {
    // Starts as Idle. The picker coroutine is the only code here that assigns Loading, Done or
    // Error.
    var uiState: ApngEncodeUiState by remember { mutableStateOf<ApngEncodeUiState>(ApngEncodeUiState.Idle) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Options chosen when the encode button was pressed, used once a video is picked
    var encodeOptions: EncodeUseCaseConfig? by remember { mutableStateOf<EncodeUseCaseConfig?>(null) }
    // PickVisualMedia returns a null uri when the user closes the picker without choosing a video.
    // In that case the event is only logged and the state stays as it was.
    val getVideoUriLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) {
            Logger2.d("Couldn't get the video uri")
            return@rememberLauncherForActivityResult
        }

        // The scope comes from rememberCoroutineScope, so collection is cancelled when this
        // composable leaves the composition, and the state then stays at its last value.
        scope.launch {
            // If no options were stored, the coroutine ends before switching to Loading.
            // onEncodeClick stores options before opening the picker, so on that path they are
            // present.
            val options = encodeOptions ?: return@launch
            uiState = ApngEncodeUiState.Loading
            // Only Success and Error change the state. Any other result leaves the screen in
            // Loading until one of those two arrives.
            createEncodeTask(context, uri, options, tempFileManager).collect { result ->
                when (result) {
                    is EncodeResult.Success -> uiState = ApngEncodeUiState.Done(result.info, null)
                    is EncodeResult.Error -> uiState = ApngEncodeUiState.Error(result.error)
                    else -> Unit
                }
            }
        }
    }

    // onEncodeClick must assign encodeOptions before launching the picker, because the picker
    // callback reads encodeOptions when a video comes back.
    ApngEncodeResultScreenInternal(
        uiState = uiState,
        onEncodeClick = { options ->
            encodeOptions = options
            getVideoUriLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
        },
        modifier = modifier
    )
}

/**
 * Draws the screen for a given state. The encode options are kept in local remembered state and
 * are handed to onEncodeClick only when the button is pressed.
 */
@Composable
fun ApngEncodeResultScreenInternal(
    uiState: ApngEncodeUiState,
    onEncodeClick: (EncodeUseCaseConfig) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.padding(8.dp).verticalScroll(rememberScrollState())) {
        // Result info exists only in Done. Every other state gives null for both cards, and the
        // cards then render blank.
        val (mainImageInfo, campaignImageInfo) = when (uiState) {
            is ApngEncodeUiState.Done -> Pair(uiState.mainImageInfo, uiState.campaignImageInfo)
            else -> null to null
        }
        // Default options turn on the adaptive palette, native dither and native adaptive palette.
        // Other fields keep the EncodeUseCaseConfig defaults. The value is remembered, so toggles
        // survive recomposition and state changes while this composable stays in the composition.
        var encodeState: EncodeUseCaseConfig by remember {
            mutableStateOf(
                EncodeUseCaseConfig(
                    useAdaptivePalette = true,
                    useNativeDither = true,
                    useNativeAdaptivePalette = true
                )
            )
        }

        // During Loading only the spinner is drawn, so the options and the Encode button are
        // hidden and a second encode cannot start until Done or Error arrives.
        when (uiState) {
            is ApngEncodeUiState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            is ApngEncodeUiState.Idle, is ApngEncodeUiState.Done, is ApngEncodeUiState.Error -> Column {
                // Error replaces both result cards with the error card, while the option controls
                // stay visible so the user can try again. A null exception message shows an empty
                // card.
                if (uiState is ApngEncodeUiState.Error) {
                    ApngEncodeErrorCard(
                        message = uiState.error.message ?: ""
                    )
                } else {
                    ApngEncodeResultCard(
                        title = stringResource(R.string.apng_result_main_image),
                        info = mainImageInfo,
                        modifier = Modifier
                            .padding(top = 12.dp)
                    )
                    // In the flow above, Done is built with a null campaign info, so this card
                    // stays blank even after a successful encode.
                    ApngEncodeResultCard(
                        title = stringResource(R.string.apng_result_campaign_image),
                        info = campaignImageInfo,
                        modifier = Modifier
                            .padding(top = 12.dp)
                    )
                }

                Column(Modifier.fillMaxWidth()) {
                    Row(Modifier.fillMaxWidth()) {
                        // Each control replaces encodeState with a copy that differs in one field.
                        // The new state object triggers recomposition, so every checkbox reads
                        // back its updated value.
                        UseBuildInSampleCheckBox(encodeState.useBuiltInSample) {
                            encodeState = encodeState.copy(useBuiltInSample = it)
                        }

                        UseCampaignFrameCheckBox(encodeState.useCampaignFrame) {
                            encodeState = encodeState.copy(useCampaignFrame = it)
                        }
                    }

                    Row(Modifier.fillMaxWidth()) {
                        AdaptivePaletteCheckBox(encodeState.useAdaptivePalette, {
                            encodeState = encodeState.copy(useAdaptivePalette = it)
                        })

                        NativeAdaptivePaletteCheckBox(encodeState.useNativeAdaptivePalette, {
                            encodeState = encodeState.copy(useNativeAdaptivePalette = it)
                        })
                    }

                    Column(Modifier.fillMaxWidth()) {
                        Row {
                            DitherCheckBox(encodeState.useDither) {
                                encodeState = encodeState.copy(useDither = it)
                            }

                            UseNativeDitherCheckBox(encodeState.useNativeDither) {
                                encodeState = encodeState.copy(useNativeDither = it)
                            }
                        }

                        Row {
                            UseParallelDitherCheckBox(encodeState.useParallelDither) {
                                encodeState = encodeState.copy(useParallelDither = it)
                            }
                        }

                        Row {
                            UseNativeIndexColor(encodeState.useNativeIndexColor) {
                                encodeState = encodeState.copy(useNativeIndexColor = it)
                            }
                        }
                    }

                    Text(
                        text = "Color mode:",
                        modifier = Modifier.padding(start = 14.dp),
                        color = MaterialTheme.colors.onSurface
                    )

                    // Only Full Color and Indexed can be chosen here. If the config holds RGB or
                    // Grayscale, no radio option is shown as selected.
                    ColorModeRadioGroup(
                        colorType = encodeState.colorType,
                        onColorTypeChange = {
                            encodeState = encodeState.copy(colorType = it)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Text(
                        text = "Duration:",
                        modifier = Modifier.padding(start = 14.dp),
                        color = MaterialTheme.colors.onSurface
                    )

                    // The radio group reports a DurationType, which is converted with toTimeSpan,
                    // so the config always stores a Duration.
                    DurationRadioGroup(
                        duration = encodeState.duration,
                        onDurationChange = {
                            encodeState = encodeState.copy(duration = it.toTimeSpan())
                        },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Text(
                        text = "Frames:",
                        modifier = Modifier.padding(start = 14.dp),
                        color = MaterialTheme.colors.onSurface
                    )

                    // The slider reads the initial frame count only on its first composition. A
                    // later change to encodeState.numberOfFrames from elsewhere would not move the
                    // slider.
                    FrameCountSlider(encodeState.numberOfFrames,
                        onValueChange = {
                            encodeState = encodeState.copy(numberOfFrames = it)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // The config passed is whatever encodeState holds at click time. It is not
                // validated here.
                Button(
                    onClick = { onEncodeClick(encodeState) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Encode")
                }
            }
        }
    }
}

/**
 * Declared on RowScope so the label can use align(CenterVertically) within the row the caller
 * provides. The checkbox and its label are added as two separate row children.
 */
@Composable
private fun RowScope.CheckBox(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier.padding(0.dp)
    )
    Text(
        text = text,
        modifier = Modifier.align(Alignment.CenterVertically),
        color = MaterialTheme.colors.onSurface
    )
}

@Composable
private fun RowScope.DitherCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use Dither",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

/**
 * Passes its modifier through to CheckBox, which applies it to the checkbox only, not to the
 * label.
 */
@Composable
private fun RowScope.AdaptivePaletteCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    CheckBox(
        text = "Use Adaptive Palette",
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier
    )
}

@Composable
private fun RowScope.NativeAdaptivePaletteCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    CheckBox(
        text = "Use Native Adaptive Palette",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

@Composable
private fun RowScope.UseBuildInSampleCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use Built-in Samples",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

@Composable
private fun RowScope.UseCampaignFrameCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use Campaign Frame",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

@Composable
private fun RowScope.UseNativeDitherCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use Native Dither",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

@Composable
private fun RowScope.UseNativeIndexColor(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use Native Index Color",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

@Composable
private fun RowScope.UseParallelDitherCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    CheckBox(
        text = "Use parallel dither",
        checked = checked,
        onCheckedChange = onCheckedChange
    )
}

/**
 * A Row with two options. Selection is found by comparing each option's ColorType with the current
 * one.
 */
@Composable
private fun ColorModeRadioGroup(colorType: ColorType, onColorTypeChange: (ColorType) -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(0.dp)
    ) {
        RadioOption(
            text = "Full Color",
            selected = colorType == ColorType.FullColor,
            onClick = { onColorTypeChange(ColorType.FullColor) },
            modifier = Modifier.padding(0.dp)
        )
        RadioOption(
            text = "Indexed Color",
            selected = colorType == ColorType.Indexed,
            onClick = { onColorTypeChange(ColorType.Indexed) },
            modifier = Modifier.padding(horizontal = 4.dp)
        )
    }
}

/**
 * An option is selected only if the stored Duration exactly equals that option's toTimeSpan()
 * value. If the Duration matches none of the four options, nothing is selected. FlowRow lets the
 * options wrap onto more lines on narrow screens.
 */
@Composable
private fun DurationRadioGroup(duration: Duration, onDurationChange: (DurationType) -> Unit, modifier: Modifier = Modifier) {
    FlowRow {
        RadioOption(
            text = "1 sec",
            selected = duration == DurationType.OneSec.toTimeSpan(),
            onClick = { onDurationChange(DurationType.OneSec) }
        )
        RadioOption(
            text = "2 sec",
            selected = duration == DurationType.TwoSec.toTimeSpan(),
            onClick = { onDurationChange(DurationType.TwoSec) }
        )
        RadioOption(
            text = "3 sec",
            selected = duration == DurationType.ThreeSec.toTimeSpan(),
            onClick = { onDurationChange(DurationType.ThreeSec) }
        )
        RadioOption(
            text = "4 sec",
            selected = duration == DurationType.FourSec.toTimeSpan(),
            onClick = { onDurationChange(DurationType.FourSec) }
        )
    }
}

/**
 * The slider keeps its own float position from 5 to 20 and reports whole numbers only. Moving from
 * 7.9 to 8.1 reports 8, moving from 8.1 to 8.6 reports nothing, and moving from 8.6 back to 7.2
 * reports 7.
 */
@Composable
private fun FrameCountSlider(initial: Int, onValueChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    var sliderState by remember { mutableStateOf(initial.toFloat()) }
    Row(modifier = modifier) {
        Slider(
            value = sliderState,
            onValueChange = {
                val beforeValue = sliderState.toInt()
                sliderState = it

                // Only whole-number changes are reported
                val afterValue = it.toInt()
                if (beforeValue != afterValue) {
                    // beforeValue is read from sliderState before it is overwritten. Truncating
                    // toward zero means a value is reported only when the thumb crosses an integer
                    // boundary.
                    onValueChange(afterValue)
                }
            },
            modifier = Modifier
                .fillMaxWidth(0.85f),
            valueRange = 5f..20f
        )
        // The label truncates the same float, so it always matches the last value reported to
        // onValueChange.
        Text(
            text = sliderState.toInt().toString(),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(horizontal = 4.dp),
            color = MaterialTheme.colors.onSurface
        )
    }
}

/**
 * Builds the encode flow for the picked video, which is wrapped in a VideoCompositionInput. The
 * use case gets the application context taken from the context passed in, not that context itself.
 */
private fun createEncodeTask(
    context: Context,
    uri: Uri,
    options: EncodeUseCaseConfig,
    tempFileManager: TempFileManager
): Flow<EncodeResult> {
    val applicationContext = context.applicationContext
    return ApngEncodeUsecase(applicationContext, options, tempFileManager)
        .encodeVideoProject(VideoCompositionInput(uri))
}

/**
 * Generates the main image from sourceFile and campaignFrame, then reads its PNG chunks to report
 * size, color type, frame count, loop count and palette size. IOExceptions become an Error result;
 * other exceptions propagate to the caller.
 */
private suspend fun generateMainImage(sourceFile: File, campaignFrame: InputStream): EncodeResult {
    val generator = ApngMainImageGenerator(source = sourceFile, campaignFrame = campaignFrame)
    try {
        // The main image is written next to the source file. A source with no parent directory is
        // reported as an IOException, so it ends as an Error.
        val outputDir = sourceFile.parentFile ?: throw IOException("The source file doesn't have parent path")
        // The timing covers only generateMainImage. The chunk reading afterwards is not included
        // in spentTime.
        val now = System.currentTimeMillis()
        val mainImage = generator.generateMainImage(outputDir)
        val spent = System.currentTimeMillis() - now

        val chunkReader = PngChunkReader()
        // use closes the stream once the chunks are read, including when readFrom throws. An
        // IOException from reading falls through to the catch below.
        val chunks = FileInputStream(mainImage).use { chunkReader.readFrom(it) }
        // The first chunk is cast to IHDRChunk without a check. If it is not a header chunk, the
        // cast throws a ClassCastException, which the catch below does not handle.
        val header = chunks.first() as IHDRChunk
        // The generated image must contain an acTL chunk. The hard cast does not accept a missing
        // chunk, and the exception it throws is not an IOException, so it is not turned into an
        // Error below.
        val animationControl = chunks.firstOrNull { it.type == "acTL" } as ACTLChunk
        // PLTE is optional. The safe cast gives null when it is absent, and the palette size is
        // then reported as 0.
        val paletteChunk = chunks.firstOrNull { it.type == "PLTE" } as? PaletteChunk
        // The header's numeric color type is mapped back to a ColorType with fromValue. The frame
        // count and loop count come from the acTL fields numFrames and numPlays.
        val apngInfo = EncodeInfo(
            file = mainImage,
            spentTime = spent,
            imageSize = Size(header.width, header.height),
            colorType = ColorType.fromValue(header.colorType),
            numberOfFrames = animationControl.numFrames,
            loopCount = animationControl.numPlays,
            numberOfColorsInPalette = paletteChunk?.colors?.size ?: 0
        )

        return EncodeResult.Success(apngInfo)
    } catch (e: IOException) {
        return EncodeResult.Error(e)
    }
}

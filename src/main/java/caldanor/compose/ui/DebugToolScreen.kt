/*
 * Builds the debug tool's list screen and the feature flag screen, plus the helpers their rows
 * share. debugToolScreen fills a LazyColumn with titled sections. Each section is two lazy items:
 * a header, and one item that composes its row objects in turn, each invoked with that item's
 * scope. Row objects wrap DebugToolActions or AppPreferences, and small function classes let rows
 * take actions as plain () -> Unit. The date helper chains a date dialog into a time dialog on one
 * Calendar before reporting the instant.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.camera.DebugToolActions
import app.camera.recorder.FeatureFlagSettingViewModel
import app.prefs.AppPreferences
import app.sticker.component.BasicSettingItem
import app.sticker.component.NavigationSettingItem
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import caldanor.fragment.DatePickerFragment
import caldanor.fragment.TimePickerFragment
import com.linecorp.caldanor.model.FeatureFlagItem
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** A row of the debug tool's list, drawn in its lazy item. */
interface ComposableScopeFunction {
    /**
     * A section calls its rows like functions through this, passing its own LazyItemScope.
     */
    @Composable
    operator fun invoke(receiver: LazyItemScope)
}

/** The debug tool's screens. */
enum class DebugToolDestination(val route: String) {
    Main("debug_tool"),
    FeatureFlagSetting("feature_flag_setting"),
}

/**
 * The debug tool's list: device and account info, my information, feature flags, the API client,
 * times, logs, flags and tutorials, the editor's entries, the after-sale screens and test data.
 */
@Composable
fun debugToolScreen(
    countryCode: String,
    userPreference: AppPreferences,
    actions: DebugToolActions,
    suspendableCaldaNorService: SuspendableCaldaNorService,
) {
    // This scope is tied to the composition and passed to the info rows, so their coroutines are
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    Scaffold(topBar = DebugToolTopBar.content) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // Each section lambda gets the item scope as it. Rows are built and invoked inline, so
            // they are new objects on each recomposition of their item.
            section("Info") {
                DebugInfoItems(countryCode, scope, actions)(it)
                FusionApiSection(suspendableCaldaNorService)(it)
            }
            section("My information") { MyInfoSection(actions)(it) }
            section("Feature flags") {
                FeatureFlagSection(actions)(it)
                BoundingBoxToggleItem(userPreference)(it)
                CountryOverrideItem(userPreference)(it)
            }
            section("Time") {
                DebugTimeSectionItem(actions, userPreference)(it)
                LcmTokenSection(actions)(it)
            }
            section("Log") { DebugLogSection()(it) }
            section("Flags") {
                ResetFlagsSection(userPreference)(it)
                TutorialResetItem(actions)(it)
            }
            section("Editor") {
                DebugEditorItems(actions)(it)
                ApngEncoderItem(actions)(it)
            }
            section("After sale") {
                AfterSaleNavigationItems(actions)(it)
                AfterSaleScreenItem(userPreference)(it)
            }
            section("Test data") {
                // Unlike the other rows, these are composables called directly inside the section
                // lambda rather than objects invoked with the scope.
                NavigationSettingItem("Pad sticker folders to the limit", PadImagesRef(actions))
                NavigationSettingItem("Delete padding stickers", DeletePaddingImagesRef(actions))
            }
        }
    }
}

/**
 * Uses two lazy items, so a header and its rows are laid out and recycled separately. All rows of
 * a section share one item.
 */
private fun LazyListScope.section(title: String, rows: @Composable (LazyItemScope) -> Unit) {
    // The header is also an object, invoked with this item's scope.
    item { DebugSectionHeader(title)(this, 0) }
    item { rows(this) }
}

/** The feature flags, each with a switch. */
@Composable
fun FeatureFlagSettingScreen(
    uiState: FeatureFlagSettingViewModel.UiState,
    onToggle: (FeatureFlagItem, Boolean) -> Unit,
    onNavigateUp: () -> Unit,
) {
    // Flags are listed only in the Success state; other states leave the body empty.
    Scaffold(
        topBar = {
            LcsAppBar(
                color = Color.White,
                left = { LcsAppBarBackButton(onClick = onNavigateUp) },
                center = FeatureFlagSettingScreenSingletons.featureFlagSettingsAppBar,
            )
        },
    ) { padding ->
        if (uiState is FeatureFlagSettingViewModel.UiState.Success) {
            LazyColumn(Modifier.padding(padding)) {
                // A tap on the row passes the negated current value, and the switch passes the
                // value it reports, so both request the same change. The switch follows
                // flag.value, so it moves only after uiState updates.
                items(uiState.settingItemStateList) { flag ->
                    BasicSettingItem(flag.name, { onToggle(flag, !flag.value) }) {
                        Switch(checked = flag.value, onCheckedChange = { onToggle(flag, it) })
                    }
                }
            }
        }
    }
}

/** Asks for a date, then a time of that day, starting from [currentDate]; [onDateSet] gets the instant. */
internal fun showDatePicker(actions: DebugToolActions, currentDate: () -> Long, onDateSet: (Long) -> Unit) {
    // One Calendar is shared by both pickers. Picking a date keeps the time of day, so 10:30:45
    // with a pick of 14:00 gives 14:00:45, and the seconds carry through to onDateSet.
    val calendar = Calendar.getInstance().apply { timeInMillis = currentDate() }
    val datePicker = DatePickerFragment()
    datePicker.calendar = calendar
    // The time dialog opens only from this listener, so cancelling the date dialog ends the flow
    // without calling onDateSet.
    datePicker.dateSetListener = { year, month, dayOfMonth ->
        calendar.set(year, month, dayOfMonth)
        val timePicker = TimePickerFragment()
        timePicker.calendar = calendar
        timePicker.timeSetListener = { hourOfDay, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            onDateSet(calendar.timeInMillis)
        }
        actions.showDialog(timePicker, "time_picker")
    }
    actions.showDialog(datePicker, "date_picker")
}

/** Shows [text] under [title], with a button that copies it. */
@Composable
internal fun showCopyToClipboardDialog(title: String, text: String, onDismiss: () -> Unit, onCopy: (String) -> Unit) {
    // Copy calls onCopy before closing. onDismiss also handles Close and taps outside the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onCopy(text); onDismiss() }) { Text("Copy") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}

/**
 * These helpers read the current value. During composition such a read subscribes the caller to
 * later changes.
 */
internal fun isTokenShown(state: State<Boolean>): Boolean = state.value

internal fun isLcmTokenShown(state: State<Boolean>): Boolean = state.value

internal fun readTextOf(state: State<String>): String = state.value

internal fun readStringOf(state: State<String>): String = state.value

internal fun readPendingString(state: State<String>): String = state.value

/**
 * Writing value notifies readers and schedules their recomposition.
 */
internal fun MutableState<String>.writeStringOf(text: String) {
    value = text
}

internal fun MutableState<Boolean>.setEnabledState(enabled: Boolean) {
    value = enabled
}

/** Turns the flag over and gives its new value. */
internal fun MutableState<Boolean>.toggleFlagValue(): Boolean {
    // Returns the value just written, so false becomes true and true is returned.
    value = !value
    return value
}

internal fun MutableState<Long>.readPendingLong(): Long = value

internal fun MutableState<Long>.writePendingLong(instant: Long) {
    value = instant
}

/** The instant (epoch ms) as local date and time; 0 is "not set". */
internal fun Long.formatTimestamp(): String =
    if (this == 0L) "not set" else SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date(this))

/** Opens the feature flag screen. */
internal class OpenFeatureFlagSettingsFunction(private val actions: DebugToolActions) : () -> Unit {
    // Wraps an action call as a () -> Unit object, so rows can take it as a click handler and
    // remember it by key.
    override fun invoke() = actions.openFeatureFlagSettings()
}

/** Deletes every downloaded deco frame. */
internal class DeleteAllDownloadedDecoFramesFunction(private val actions: DebugToolActions) : () -> Unit {
    override fun invoke() = actions.deleteAllDownloadedObdeNex()
}

/** Deletes the deco frame usage history. */
internal class DeleteObdeNexUsageFunction(private val actions: DebugToolActions) : () -> Unit {
    override fun invoke() = actions.deleteObdeNexUsage()
}

/** Opens the after-sale screen of a package without revenue share. */
internal class OpenFreeAfterSaleScreenAction(private val actions: DebugToolActions) : () -> Unit {
    /**
     * Passes false, which selects the package without revenue share, as this class's comment
     * states.
     */
    override fun invoke() = actions.openAfterSaleScreen(false)
}

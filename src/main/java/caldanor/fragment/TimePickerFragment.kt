/*
 * Shows a themed 24-hour time picker dialog seeded from calendar and passes the chosen hour and
 * minute to timeSetListener. Both fields are plain properties, so they must be set before the
 * dialog is created and are not kept if the fragment is recreated.
 */
package caldanor.fragment

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import theme.R

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    var calendar: Calendar = Calendar.getInstance()
    var timeSetListener: (Int, Int) -> Unit = { _, _ -> }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The final true selects the 24-hour view, matching HOUR_OF_DAY's 0 to 23 range. For
        // example, 2 PM appears as 14.
        return TimePickerDialog(
            activity,
            R.style.PickerDialogTheme,
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true,
        )
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // hourOfDay arrives in 0 to 23 and is forwarded unchanged.
        timeSetListener(hourOfDay, minute)
    }
}

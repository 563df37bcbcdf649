/*
 * Shows a themed date picker dialog seeded from calendar and passes the chosen year, month and day
 * to dateSetListener. Both fields are plain properties, so they must be set before the dialog is
 * created and are not kept if the fragment is recreated.
 */
package caldanor.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import theme.R

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var calendar: Calendar = Calendar.getInstance()
    var dateSetListener: (Int, Int, Int) -> Unit = { _, _, _ -> }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calendar.MONTH is zero-based and DatePickerDialog also takes a zero-based month, so
        // January is passed as 0.
        return DatePickerDialog(requireContext(), R.style.PickerDialogTheme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The month arrives zero-based, for example 11 for December, and is forwarded unchanged.
        dateSetListener(year, month, dayOfMonth)
    }
}

/*
 * Formats and parses date and time strings with SimpleDateFormat in Locale.ENGLISH. It also chains
 * a date picker into a time picker that write their picks into two TextViews and then message the
 * survey list's handler. Formatters are built inside each call; the object keeps none in fields.
 */
package com.garlaren.acquisition.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.TextView
import com.garlaren.acquisition.view.fragments.SurveyListFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DTU {

    /**
     * Public so callers can pass it to getCurrentDateTimeStamp, while YMD and HM_A stay private.
     */
    const val YMD_HMS = "yyyy-MM-dd HH:mm:ss"
    private const val YMD = "yyyy-MM-dd"
    private const val HM_A = "hh:mm a"

    fun getCurrentDate(): String {
        return getCurrentDateTimeStamp(YMD)
    }

    /**
     * A new SimpleDateFormat on every call, so no formatter instance is shared between callers or
     * threads.
     */
    fun getCurrentDateTimeStamp(pattern: String): String {
        return SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())
    }

    /**
     * "hh:mm a" (as the time picker writes it) to "HH:mm:ss".
     */
    @Throws(ParseException::class)
    fun convertTo24HoursFormat(time: String): String {
        // For example, "02:30 PM" parses to that afternoon time and prints as "14:30:00". Seconds
        // are always 00, since HM_A carries none. Input not in HM_A throws ParseException.
        return SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(SimpleDateFormat(HM_A, Locale.ENGLISH).parse(time)!!)
    }

    /**
     * Date picker (not before allocatedDate, when it parses as yyyy-MM-dd), then time picker. The
     * picked values go into dateView ("yyyy-MM-dd") and timeView ("hh:mm a"), and message mode is
     * sent to SurveyListFragment.handlerRefresh.
     */
    fun showDatePickerDialogWithListener(context: Context, mode: Int, dateView: TextView, allocatedDate: String?, timeView: TextView) {
        // Both listeners share this Calendar, so the time lands on the picked day. set(year,
        // month, day) keeps the current hour and minute, which is where the time picker opens.
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            dateView.text = SimpleDateFormat(YMD, Locale.ENGLISH).format(calendar.time)
            // The false argument gives the 12-hour picker, matching the HM_A text written below.
            TimePickerDialog(context, { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                timeView.text = SimpleDateFormat(HM_A, Locale.ENGLISH).format(calendar.time)
                // handlerRefresh is nullable; when it is null, the pick is still written but no
                // message is sent.
                SurveyListFragment.handlerRefresh?.sendEmptyMessage(mode)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        try {
            // The minimum is midnight of allocatedDate in the default time zone, in milliseconds,
            // and must be set before show().
            dialog.datePicker.minDate = SimpleDateFormat(YMD, Locale.ENGLISH).parse(allocatedDate ?: "")!!.time
        } catch (e: Exception) {
            // A null or unparsable date only prints its stack trace, and the dialog opens with no
            // lower bound.
            e.printStackTrace()
        }
        dialog.show()
    }
}

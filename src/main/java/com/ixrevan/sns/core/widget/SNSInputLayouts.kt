/*
 * Extends the Material text input layout in two ways. One adds an image view as its first child to
 * hold a flag. The other turns a click on the field into a date picker, followed by a time picker
 * when a subclass asks for one, and writes the pick back through a settable DateFormat. The picker
 * starts on the date parsed from the field's text.
 */
package com.ixrevan.sns.core.widget

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormat
import java.util.Calendar

/**
 * An input with the flag of its country above it.
 */
class SNSFlaggedInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {
    /**
     * Added at index 0, so the flag sits before the layout's own children.
     */
    val flagView: ImageView? = ImageView(context).also {
        addView(it, 0, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}

/**
 * A date input: a click on it opens a date picker, whose date is written with the given format.
 */
open class SNSDateInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    protected open val withTime = false
    private var formatter: DateFormat = DateFormat.getDateInstance()

    /**
     * The click listener is set only here, so the field opens no picker until a format is given;
     * calling again swaps both the format and the listener.
     */
    fun setDateFormatter(format: DateFormat) {
        formatter = format
        editText?.setOnClickListener { pickDate() }
    }

    private fun pickDate() {
        val calendar = Calendar.getInstance()
        // Text the formatter can't parse, such as an empty field, leaves the calendar at the
        // current date and time.
        runCatching { formatter.parse(editText?.text.toString()) }.getOrNull()?.let { calendar.time = it }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            // With time, the picked date waits in the calendar and the text is written only when
            // the time picker returns; cancelling that picker leaves the text unchanged.
            if (withTime) {
                TimePickerDialog(context, { _, hour, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    editText?.setText(formatter.format(calendar.time))
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
            } else {
                editText?.setText(formatter.format(calendar.time))
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}

/** A date input that also picks the time. */
class SNSDateTimeInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSDateInputLayout(context, attrs) {
    override val withTime = true
}

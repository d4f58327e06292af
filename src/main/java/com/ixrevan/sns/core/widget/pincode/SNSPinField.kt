/*
 * Takes a numeric code of a set length in one edit text and reports it to a listener when the text
 * reaches that length. The length both caps the input through a filter and decides when the
 * listener fires; setNumberOfFields changes the two together. A subclass draws the digits one per
 * square box, replacing the plain text drawing.
 */
package com.ixrevan.sns.core.widget.pincode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

/**
 * A one-time-code input of a set number of digits; typing the last one calls the listener.
 */
open class SNSPinField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnTextCompleteListener {
        fun onTextComplete(enteredText: String): Boolean
    }

    protected var numberOfFields = DEFAULT_LENGTH
        private set
    private var textCompleteListener: OnTextCompleteListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The filter keeps the text from passing the length the completion check compares against.
        filters = arrayOf(InputFilter.LengthFilter(numberOfFields))
        doAfterTextChanged { text ->
            if (text?.length == numberOfFields) textCompleteListener?.onTextComplete(text.toString())
        }
    }

    fun setNumberOfFields(count: Int) {
        numberOfFields = count
        // Replaces all filters with a single length filter, dropping any set earlier.
        filters = arrayOf(InputFilter.LengthFilter(count))
    }

    fun setOnTextCompleteListener(listener: OnTextCompleteListener?) {
        textCompleteListener = listener
    }

    private companion object {
        const val DEFAULT_LENGTH = 4
    }
}

/**
 * The pin field drawn as one square per digit.
 */
class SNSSquarePinField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSPinField(context, attrs) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f }

    override fun onDraw(canvas: Canvas) {
        // Each square is an equal share of the width but no taller than the view, e.g. 400 by 80
        // pixels with 4 fields gives 80-pixel squares.
        val side = minOf(width.toFloat() / numberOfFields, height.toFloat())
        boxPaint.color = currentTextColor
        paint.color = currentTextColor
        val entered = text?.toString().orEmpty()
        for (i in 0 until numberOfFields) {
            val left = i * side
            // Inset by 4 pixels on each side so neighbouring boxes don't touch.
            canvas.drawRect(left + 4, 4f, left + side - 4, side - 4, boxPaint)
            entered.getOrNull(i)?.let {
                // Centres the digit horizontally by its measured width and vertically by half of
                // ascent plus descent, which puts the baseline below the box's middle.
                canvas.drawText(it.toString(), left + (side - paint.measureText(it.toString())) / 2, side / 2 - (paint.ascent() + paint.descent()) / 2, paint)
            }
        }
    }
}

/*
 * Text views with fixed styles set in code: a bold 22sp title and a 14sp subtitle, both on an open
 * base that adds nothing to the AppCompat text view.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

open class SNSTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

/** A screen title. */
class SNSH1TextView(context: Context) : SNSTextView(context) {
    init {
        // Scaled pixels, so the size follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        setTypeface(typeface, Typeface.BOLD)
    }
}

/** A screen subtitle. */
class SNSSubtitle2TextView(context: Context) : SNSTextView(context) {
    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
}

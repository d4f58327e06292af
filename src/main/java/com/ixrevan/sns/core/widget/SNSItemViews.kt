/*
 * Builds icon-and-text rows in code, plus a few small styled widgets. The base row lays out a
 * start icon sized from a dimension resource, a bold title over a subtitle, and an end icon.
 * Subclasses expose the title in their own form: a setter for step rows, a property for intro
 * items. The subtitle shows only while it has text.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.ixrevan.sns.core.R

/**
 * A row of a start icon, a title over a subtitle, and an end icon.
 */
abstract class SNSIconTextLayout(context: Context, iconSize: Int) : LinearLayout(context) {
    private val iconStartView = ImageView(context)
    /**
     * Bold is applied on top of the view's current typeface, keeping its family.
     */
    protected val titleView = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    /**
     * Hidden until a non-empty subtitle is set.
     */
    private val subtitleView = TextView(context).apply { isVisible = false }
    private val iconEndView = ImageView(context)

    init {
        val margin = resources.getDimensionPixelSize(R.dimen.sns_margin_small)
        // iconSize is a dimension resource id, not pixels; it is resolved here, which is why
        // subclasses pass R.dimen values.
        val size = resources.getDimensionPixelSize(iconSize)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(margin, margin, margin, margin)
        addView(iconStartView, LayoutParams(size, size).apply { marginEnd = margin })
        // The inner vertical column takes the remaining width with weight 1, pushing the end icon
        // to the row's end.
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subtitleView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(iconEndView)
    }

    var subtitle: CharSequence?
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
            // Null or empty text hides the subtitle, so a row without one keeps no blank line
            // under the title.
            subtitleView.isVisible = !value.isNullOrEmpty()
        }

    var iconStart: Drawable?
        get() = iconStartView.drawable
        set(value) = iconStartView.setImageDrawable(value)

    var iconEnd: Drawable?
        get() = iconEndView.drawable
        set(value) = iconEndView.setImageDrawable(value)
}

/** One document row of the documents screen. */
class SNSStepView(context: Context) : SNSIconTextLayout(context, R.dimen.sns_icon_size) {
    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}

/** One item of the instructions. */
open class SNSIntroItemView(context: Context, iconSize: Int = R.dimen.sns_icon_size) : SNSIconTextLayout(context, iconSize) {
    /**
     * Unlike the step row, intro items read and write the title as a property.
     */
    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }
}

/** The single, larger item of the instructions. */
class SNSIntroLivenessItemView(context: Context) : SNSIntroItemView(context, R.dimen.sns_icon_size_large)

class SNSPrimaryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.button.MaterialButton(context, attrs)

/** The boxes of a yes/no item. */
class SNSCheckGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}

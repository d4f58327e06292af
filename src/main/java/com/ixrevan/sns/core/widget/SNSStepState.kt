package com.ixrevan.sns.core.widget

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.core.R

enum class SNSStepState(@ColorRes val color: Int) {
    INIT(R.color.sns_step_init),
    PENDING(R.color.sns_step_pending),
    APPROVED(R.color.sns_step_approved),
    REJECTED(R.color.sns_step_rejected)
}

/**
 * Gives the view the colour of [state]: an image is tinted, an input gets its box stroke, any
 * other view a light background. The state is kept as the view's tag R.id.sns_step_state.
 */
fun View.setSnsStepState(state: SNSStepState) {
    setTag(R.id.sns_step_state, state)
    val color = ContextCompat.getColor(context, state.color)
    when (this) {
        is ImageView -> setColorFilter(color)
        is TextInputLayout -> boxStrokeColor = color
        else -> setBackgroundColor(ColorUtils.setAlphaComponent(color, 0x30))
    }
}

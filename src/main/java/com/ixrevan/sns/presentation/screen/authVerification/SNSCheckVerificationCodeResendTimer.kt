/*
 * Counts down the resend delay for the verification code screen. On each tick it disables the
 * resend link and shows the remaining time, and on finish it re-enables the link with its normal
 * label. Both check isAdded first, since ticks can arrive after the fragment has left its
 * activity.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.CountDownTimer
import android.widget.TextView
import com.ixrevan.sns.R
import java.util.concurrent.TimeUnit

internal class SNSCheckVerificationCodeResendTimer(private val fragment: SNSCheckVerificationCodeFragment, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(leftTime: Long) {
        // For example, leftTime 75000 ms gives 75 % 60 = 15 seconds, shown as "15", and 1 minute,
        // so {time} becomes "1:15".
        val seconds = fragment.to2Digits(TimeUnit.MILLISECONDS.toSeconds(leftTime) % 60)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(leftTime)
        if (fragment.isAdded) {
            fragment.tvResendVerificationCode?.isEnabled = false
            fragment.tvResendVerificationCode?.text = fragment.getTextResource(R.string.sns_confirmation_code_resendCountdown)
                .toString().replace("{time}", "$minutes:$seconds")
        }
    }

    override fun onFinish() {
        if (fragment.isAdded) {
            fragment.tvResendVerificationCode?.isEnabled = true
            fragment.tvResendVerificationCode?.text = fragment.getTextResource(R.string.sns_confirmation_code_action_resend).toString()
        }
    }
}

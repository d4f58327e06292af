/*
 * Shows the result of a code check from a RequestCodeResponse passed as a parcelable argument.
 * onViewCreated maps the response status to an icon, a step state and a phone- or email-specific
 * title. A verified result moves the host activity on to the next document after one second. A
 * rejected result reveals the try-again button, which moves on the same way through goNext. Any
 * other status leaves the icon and title as laid out, with the button hidden.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Status
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import java.util.concurrent.TimeUnit

internal class SNSCheckStatusFragment : SNSBaseFragment<SNSCheckStatusViewModel>() {

    private val viewModelLazy:SNSCheckStatusViewModel by viewModels()

    companion object {

        // Bundle key under which newInstance stores the response and onViewCreated reads it back.
        const val REQUEST_CODE = "status"
        internal const val TAG = "SNSCheckStatusFragment"

        fun newInstance(requestCodeResponse: RequestCodeResponse): Fragment {
            return SNSCheckStatusFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(REQUEST_CODE, requestCodeResponse)
                }
            }
        }
    }

    override val viewModel: SNSCheckStatusViewModel get() {
        return viewModelLazy
    }

    /**
     * These lookups return null before the view exists or after it is gone, so every caller uses
     * safe calls.
     */
    private fun getIvResult() = view?.findViewById<ImageView>(R.id.sns_status_icon)

    private fun getTvModerationComment() = view?.findViewById<TextView>(R.id.sns_status_comment)

    private fun getTvTryAgain() = view?.findViewById<SNSPrimaryButton>(R.id.sns_primary_button)

    override val layoutId: Int get() {
        return R.layout.sns_fragment_check_status
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the parcelable the method returns before the button is hidden, so the screen
        // keeps its plain layout state.
        val status = requireArguments().getParcelable<RequestCodeResponse>(REQUEST_CODE) ?: return

        // Hidden by default; only the REJECTED branch shows it again.
        getTvTryAgain()?.isVisible = false
        getTvTryAgain()?.setText(getTextResource(R.string.sns_confirmation_result_action_tryAgain))
        getTvTryAgain()?.setOnClickListener {
            goNext()
        }

        when(Status.Companion.valueOf(status.status)) {
            Status.VERIFIED -> {
                getIvResult()?.setSnsStepState(SNSStepState.APPROVED)
                // The identifier type is matched against each enum's type value; a type that
                // matches neither PHONE nor EMAIL leaves the comment empty.
                getTvModerationComment()?.text = when(status.identifierType) {
                    ValidationIdentifierType.PHONE.type -> getTextResource(R.string.sns_confirmation_result_phone_success_title)
                    ValidationIdentifierType.EMAIL.type -> getTextResource(R.string.sns_confirmation_result_email_success_title)
                    else -> ""
                }
                getIvResult()?.setImageResource(R.drawable.sns_ic_success)
                // Moves on after 1000 ms (TimeUnit.SECONDS.toMillis(1)) without any user action.
                view.postDelayed({
                    goNext()
                }, TimeUnit.SECONDS.toMillis(1))
            }
            Status.REJECTED -> {
                getIvResult()?.setSnsStepState(SNSStepState.REJECTED)
                getTvModerationComment()?.text = when(status.identifierType) {
                    ValidationIdentifierType.PHONE.type -> getTextResource(R.string.sns_confirmation_result_phone_failure_title)
                    ValidationIdentifierType.EMAIL.type -> getTextResource(R.string.sns_confirmation_result_email_failure_title)
                    else -> ""
                }
                getIvResult()?.setImageResource(R.drawable.sns_ic_fatal)
                getTvTryAgain()?.isVisible = true
            }
            else -> {}
        }
    }

    /**
     * Does nothing when the host activity is not an SNSAppActivity.
     */
    private fun goNext() {
        (lifecycleActivity as? SNSAppActivity)?.onMoveToNextDocument()
    }
}

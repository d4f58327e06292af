/*
 * Shows the screen where the user types a verification code sent to an email or phone identifier,
 * driven by a RequestCodeResponse passed in the fragment arguments. onCreate copies that response
 * into the view model before any view setup reads it. onViewCreated sizes the pin field, fills in
 * the texts, starts the resend countdown and wires the listeners and observers. A completed pin
 * goes to viewModel.checkCode, and the observed result either clears the pin and shows an error,
 * or opens SNSCheckStatusFragment on the back stack for VERIFIED or REJECTED. Resending calls
 * sendVerification, and the response it returns replaces codeResponse.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.focusAndShowKeyboard
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Status
import com.ixrevan.sns.core.widget.pincode.SNSPinField
import com.ixrevan.sns.core.widget.pincode.SNSSquarePinField
import com.ixrevan.sns.presentation.screen.authVerification.ValidationIdentifierType.EMAIL
import com.ixrevan.sns.presentation.screen.authVerification.ValidationIdentifierType.PHONE
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import java.util.concurrent.TimeUnit

internal class SNSCheckVerificationCodeFragment : SNSBaseFragment<SNSCheckVerificationCodeViewModel>() {

    override val layoutId: Int
        get() = R.layout.sns_fragment_check_verification_code

    override val viewModel: SNSCheckVerificationCodeViewModel by viewModels {
        SNSCheckCodeViewModelFactory(
            this,
            serviceLocator,
            arguments
        )
    }

    /**
     * Lazy, so it is first read in onViewCreated, after onCreate has set codeResponse; it keeps
     * the first response's identifier type even after a resend replaces codeResponse.
     */
    private val type by lazy { ValidationIdentifierType.Companion.valueOf(viewModel.codeResponse.identifierType) }

    /**
     * These getters look the view up on every access and give null before the view exists or after
     * it is destroyed, so every use goes through a safe call.
     */
    private val tvTitle: TextView?
        get() = view?.findViewById(R.id.sns_title)

    private val tvSubtitle: TextView?
        get() = view?.findViewById(R.id.sns_subtitle)

    /**
     * Internal so that the resend timer can disable the link and rewrite its text.
     */
    internal val tvResendVerificationCode: TextView?
        get() = view?.findViewById(R.id.sns_resend_verification_code)

    private val tvPowered: TextView?
        get() = view?.findViewById(R.id.sns_powered)

    private val pinCode: SNSSquarePinField?
        get() = view?.findViewById(R.id.sns_pin_code)

    private val otpView: TextInputLayout?
        get() = view?.findViewById(R.id.sns_otp_view)

    /**
     * Built once, on the first start, so the duration comes from the first response only:
     * timeToResendInSec = 90 gives 90000 ms, and a null gives 60000 ms, ticking every 1000 ms.
     */
    private val resendTimer by lazy {
        SNSCheckVerificationCodeResendTimer(
            this,
            TimeUnit.SECONDS.toMillis(viewModel.codeResponse.timeToResendInSec ?: TIME_TO_RESEND_DEFAULT_IN_SEC),
            COUNTDOWN_STEP_MILLIS
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads codeResponse, because the lazy type and timer depend on
        // it; newInstance is what puts the response under RESULT.
        viewModel.codeResponse = requireArguments().get(RESULT) as RequestCodeResponse
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null verificationCodeLength returns from onViewCreated itself, so no texts, listeners,
        // countdown or observers are set up.
        pinCode?.apply { setNumberOfFields(viewModel.codeResponse.verificationCodeLength ?: return) }

        tvPowered?.text = getTextResource(R.string.sns_general_poweredBy)

        // Any other type keeps the title from the layout.
        when (type) {
            EMAIL -> tvTitle?.text = getTextResource(R.string.sns_confirmation_code_email_title)
            PHONE -> tvTitle?.text = getTextResource(R.string.sns_confirmation_code_phone_title)
            else -> {}
        }

        // Substitute the identifier into its placeholder in the subtitle
        when (type) {
            EMAIL -> tvSubtitle?.text = getTextResource(R.string.sns_confirmation_code_email_subtitle)
                .toString().replace("{" + type.type + "}", viewModel.codeResponse.identifier ?: "")
            PHONE -> tvSubtitle?.text = getTextResource(R.string.sns_confirmation_code_phone_subtitle)
                .toString().replace("{" + type.type + "}", viewModel.codeResponse.identifier ?: "")
            else -> {}
        }

        tvResendVerificationCode?.text =
            getTextResource(R.string.sns_confirmation_code_action_resend)

        pinCode?.setOnTextCompleteListener(object : SNSPinField.OnTextCompleteListener {
            override fun onTextComplete(enteredText: String): Boolean {
                // A missing id is sent as an empty string; the result arrives through
                // checkCodeResult.
                viewModel.checkCode(viewModel.codeResponse.id ?: "", enteredText)
                return false
            }
        })

        pinCode?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit clears the previous error, so the message stays only until the user
                // types again.
                otpView?.error = null
            }
        })

        // Restarts the countdown, which disables the link during its ticks, before requesting a
        // new code.
        tvResendVerificationCode?.setOnClickListener {
            startTryAgainCountDown()
            otpView?.error = null
            viewModel.sendVerification(
                viewModel.codeResponse.identifierType ?: "",
                viewModel.codeResponse.identifier ?: ""
            )
        }

        startTryAgainCountDown()
        pinCode?.let {
            focusAndShowKeyboard(it)
        }

        viewModel.verificationResult.observe(viewLifecycleOwner) {
            // Later checks use the new id, but the timer duration and type stay as first read.
            viewModel.codeResponse = it
        }

        viewModel.checkCodeResult.observe(viewLifecycleOwner) {
            // Only RETRY, VERIFIED and REJECTED reach onNewStatus; other statuses are ignored
            // here.
            val status = Status.Companion.valueOf(it.status)
            if (
                status == Status.RETRY ||
                status == Status.VERIFIED ||
                status == Status.REJECTED
            ) onNewStatus(it)
        }

        viewModel.error.observe(viewLifecycleOwner) {
            // Null values are skipped, so clearing the error LiveData leaves the current message
            // on screen.
            it?.let { exception -> showError(exception) }
        }
    }

    private fun startTryAgainCountDown() {
        resendTimer.start()
    }

    /**
     * Zero-pads to at least two digits, for example 5 becomes "05", for the timer's seconds.
     */
    internal fun to2Digits(n: Long): String {
        return String.format("%02d", n)
    }

    private fun showError(exception: Exception) {
        // API errors show their description, network errors a string resource, and anything else a
        // fixed text.
        val errorText: CharSequence? = when (exception) {
            is SNSException.Api -> exception.description
            is SNSException.Network -> getTextResource(R.string.sns_oops_network_html)
            is SNSException.Unknown -> exception.localizedMessage
            else -> {
                "Unknown exception"
            }
        }
        otpView?.error = errorText
    }

    private fun onNewStatus(response: RequestCodeResponse) {
        // The transaction is begun for every status but committed only in the VERIFIED/REJECTED
        // and else branches.
        val fragmentTransaction = parentFragmentManager.beginTransaction()

        Status.Companion.valueOf(response.status).let { status ->
            when (status) {
                Status.CREATED -> return
                Status.RETRY -> {
                    pinCode?.setText("")
                    otpView?.error = getTextResource(R.string.sns_confirmation_code_isNotValid)
                }
                Status.UNKNOWN -> {
                    pinCode?.setText("")
                    // UNKNOWN type sets an empty error text.
                    otpView?.error = when (type) {
                        EMAIL -> getTextResource(R.string.sns_confirmation_result_email_failure_title)
                        PHONE -> getTextResource(R.string.sns_confirmation_result_phone_failure_title)
                        ValidationIdentifierType.UNKNOWN -> ""
                    }
                }
                Status.VERIFIED,
                Status.REJECTED -> {
                    // Replaces this screen in sns_container with the status screen; the back stack
                    // entry lets back return here.
                    fragmentTransaction.replace(
                        R.id.sns_container,
                        SNSCheckStatusFragment.newInstance(response),
                        "SNSCheckStatusFragment"
                    )
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()

                    return
                }
                else -> {
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                }
            }
        }
    }

    companion object {

        /**
         * Stores the response under RESULT, the key onCreate reads back.
         */
        fun newInstance(response: RequestCodeResponse): Fragment {
            val fragment = SNSCheckVerificationCodeFragment()
            fragment.arguments = Bundle().apply {
                this.putParcelable(RESULT, response)
            }
            return fragment
        }

        private const val RESULT = "RESULT"
        const val TAG = "CheckVerificationCodeFragment"

        private const val TIME_TO_RESEND_DEFAULT_IN_SEC = 60L

        private val COUNTDOWN_STEP_MILLIS = TimeUnit.SECONDS.toMillis(1)
    }
}

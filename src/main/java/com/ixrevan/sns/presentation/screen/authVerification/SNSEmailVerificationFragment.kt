/*
 * Lets the user type a phone number or an email, chosen by the type in the arguments, checks it
 * and asks the view model to send a code. For a phone, the loaded config and countries set up a
 * PhoneNumberKit on the input, which formats and validates the number; for an email the format is
 * checked here. When the view model reports the send, this screen pushes the code screen with the
 * response, and view model errors are shown on the input.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.checkField
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.core.widget.autocompletePhone.PhoneNumberKit
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment

/**
 * Asks for the phone number (with the config's countries and masks) or the email to verify, and
 * sends it a code; the code screen follows.
 */
internal class SNSEmailVerificationFragment : SNSBaseFragment<SNSEmailVerificationViewModel>() {

    override val layoutId: Int get() = R.layout.sns_fragment_verification

    override val viewModel: SNSEmailVerificationViewModel by viewModels {
        SNSEmailVerificationViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Read lazily from the argument newInstance stores, the type's string form.
     */
    private val type by lazy { ValidationIdentifierType.Companion.valueOf(requireArguments().getString(ARG_TYPE)) }
    /**
     * Null until the config arrives, and always null for email; a phone click before then finds no
     * number and marks the field invalid.
     */
    private var phoneNumberKit: PhoneNumberKit? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phone = type == ValidationIdentifierType.PHONE
        view.findViewById<TextView>(R.id.sns_title).text =
            getTextResource(if (phone) R.string.sns_verification_phone_title else R.string.sns_verification_email_title)
        val input = view.findViewById<SNSFlaggedInputLayout>(R.id.sns_identifier)
        // Email needs the text class combined with the email variation; the phone class alone is
        // enough.
        input.editText?.inputType = if (phone) InputType.TYPE_CLASS_PHONE else InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        view.findViewById<SNSPrimaryButton>(R.id.sns_primary_button).apply {
            text = getTextResource(R.string.sns_verification_action_send)
            setOnClickListener {
                val typed = input.editText?.text?.toString().orEmpty()
                val identifier = if (phone) {
                    // Sends the full number as the kit builds it, "+" with the country code and
                    // digits, not the formatted text on screen.
                    phoneNumberKit?.takeIf { it.isValid() }?.getPhoneNumber()
                } else {
                    typed.takeIf { it.isNotBlank() && FieldFormat.Email.checkField(it) }
                }
                // Clears the error on a good value and sets it on a bad one, in which case nothing
                // is sent.
                input.error = if (identifier == null) getTextResource(R.string.sns_quiestionnaire_field_isNotValid) else null
                identifier?.let { viewModel.sendVerification(type.type, it) }
            }
        }

        viewModel.configResult.observe(viewLifecycleOwner) { loaded ->
            if (!phone) return@observe
            // Only the phone screen uses the config; the countries come from the config's map, and
            // the preselected one is the current country key, or none when no country matches.
            val countries = SNSCountryPicker.CountryItem.fromMap(loaded.countriesData.countriesMap.orEmpty())
            phoneNumberKit = PhoneNumberKit(requireContext(), loaded.appConfig).apply {
                attachToInput(input, countries, countries.find { it.code == loaded.countriesData.currentCountryKey })
            }
        }
        viewModel.verificationResult.observe(viewLifecycleOwner) { response ->
            response ?: return@observe
            // Reset before navigating, so the same response doesn't push the code screen again
            // when the view is recreated and the observer receives the value anew.
            viewModel.verificationResult.value = null
            // The code screen replaces this one in the activity's shared container, and back
            // returns here.
            parentFragmentManager.beginTransaction()
                .replace(R.id.sns_container, SNSCheckVerificationCodeFragment.newInstance(response), SNSCheckVerificationCodeFragment.TAG)
                .addToBackStack(null)
                .commit()
        }
        // A null error changes nothing, so an earlier message stays until the next click sets or
        // clears it.
        viewModel.error.observe(viewLifecycleOwner) { it?.let { e -> input.error = e.message } }
        // Loads the config once; after recreation the view model still holds it and the observer
        // above receives it again.
        if (viewModel.configResult.value == null) viewModel.getConfig()
    }

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"

        /**
         * Stores the type's string form, which the lazy type reads back.
         */
        fun newInstance(type: ValidationIdentifierType) = SNSEmailVerificationFragment().apply {
            arguments = bundleOf(ARG_TYPE to type.type)
        }
    }
}

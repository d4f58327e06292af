/*
 * Binds one phone-number question to its input view and moves its value between that view and a
 * Questionnaire. The constructor fills the title, description, required marker and hint. When the
 * field carries an app config, it also attaches a PhoneNumberKit that formats input against a
 * country list. load picks a country from the stored number's dial prefix, attaches the kit again
 * and fills the text; update writes the number back, and check shows a required or invalid error.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible

import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.getTextResource
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSCountryPicker.CountryItem
import com.ixrevan.sns.core.data.model.getCountries
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.core.widget.autocompletePhone.PhoneNumberKit
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem

import kotlinx.android.extensions.LayoutContainer

internal class SNSPhoneViewHolder(
    val field: QuestionnaireListItem.Phone,
    override val containerView: View,
    val onLinkClicked: ((uri: String) -> Unit)?,
    val onUpdateItem: (id: String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = PhoneBinding(containerView)
    /**
     * Stays null when countriesData has no appConfig; then update always stores an empty string
     * and getError never reports an invalid number.
     */
    private var phoneNumberKit: PhoneNumberKit? = null

    init {
        with(binding) {
            snsTitle?.apply {
                text = field.item.title?.asMarkdown(context)
                handleUrlClicks(onLinkClicked)
            }

            snsDataField?.apply {
                // Resolved before the kit is attached, so the input starts on the country whose
                // code equals currentCountryKey, or on none if nothing matches.
                val currentCountry = getCurrentCountry()
                field.countriesData?.appConfig?.let {
                    phoneNumberKit = PhoneNumberKit(
                        context = containerView.context,
                        config = it,
                    )
                    phoneNumberKit?.attachToInput(this, countriesList, currentCountry)
                }
            }

            snsRequired?.isVisible = field.item.required == true

            snsDescription?.apply {
                text = field.item.desc?.asMarkdown(context)
                handleUrlClicks(onLinkClicked)
                isVisible = field.item.desc.orEmpty().isNotBlank()
            }

            snsDataField?.editText?.hint = field.item.placeholder

            snsDataField?.editText?.apply {
                inputType = InputType.TYPE_CLASS_PHONE
            }

            snsDataField?.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs on every change, including the setText in load, so the owner hears
                    // about programmatic fills too.
                    onUpdateItem(field.item.id)

                    val text = s.toString()
                    // An empty field clears the error while typing; check() still reports a
                    // missing required value.
                    snsDataField?.error = if (text.isNotEmpty()) getError(field.item.required, snsDataField?.editText?.text.toString()) else null
                }

            })
        }
    }

    override fun check(): Boolean? {
        binding.snsDataField?.error = getError(field.item.required, binding.snsDataField?.editText?.text.toString())

        // getError returns an empty string for a valid value, so a non-empty error means invalid;
        // a field that is not required is never invalid.
        val isInvalid = field.item.required == true && binding.snsDataField?.error.isNullOrEmpty().not()
        binding.snsDataField?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        return !isInvalid
    }

    private fun getCurrentCountry(): CountryItem? {
        return countriesList.find { it.code == field.countriesData?.countriesData?.currentCountryKey }
    }

    /**
     * Rebuilt from countriesMap on every read.
     */
    private val countriesList: List<CountryItem>
        get() = SNSCountryPicker.CountryItem.fromMap(this.field.countriesData?.countriesData?.countriesMap.orEmpty())

    /**
     * Errors apply only when required is true: blank text gives the is-required message, and text
     * the kit rejects gives the is-not-valid message.
     */
    private fun getError(required: Boolean?, value: String): String {
        return when {
            required == true && value.isBlank() ->
                "${containerView.context.getTextResource(R.string.sns_quiestionnaire_field_isRequired)}"
            required == true && phoneNumberKit?.isValid() == false ->
                "${containerView.context.getTextResource(R.string.sns_quiestionnaire_field_isNotValid)}"
            else -> ""
        }
    }

    /**
     * Stores only a number the kit accepts, with all whitespace removed, so "+1 555 0100" becomes
     * "+15550100"; anything else stores an empty string.
     */
    override fun update(questionnaire: Questionnaire): Questionnaire {
        return questionnaire.updateQuestionnaire(
            field.sectionId,
            field.item.id,
            if (phoneNumberKit?.isValid() == true) binding.snsDataField?.editText?.text.toString().filterNot { char -> char.isWhitespace() } else ""
        )
    }

    override fun load(questionnaire: Questionnaire) {
        val countries = SNSCountryPicker.CountryItem.fromMap(
            field.countriesData?.appConfig?.getCountries().orEmpty()
        )

        val phone = questionnaire.getValue(this.field.sectionId, field.item.id)

        // Takes the first entry whose "+countryCode" prefixes the stored value, so a value
        // starting "+44" matches an entry with countryCode 44.
        val currentCountryKey = field.countriesData?.appConfig?.phoneCountryCodeWithMasks?.entries?.find {
            phone?.startsWith("+${it.value.countryCode ?: "-1"}") == true
        }?.key

        // Falls back to the configured current country when no prefix matched or the key is absent
        // from countriesMap.
        val countryByKey = countriesList.find {
            it.code == currentCountryKey
        } ?: getCurrentCountry()

        binding.snsDataField?.apply {
            // Here the kit gets the country list from the app config rather than countriesMap, and
            // it is attached before the stored text is set.
            phoneNumberKit?.attachToInput(this, countries, countryByKey)
            editText?.setText(
                questionnaire.getValue(this@SNSPhoneViewHolder.field.sectionId, field.item.id)
            )
        }
    }

    override fun itemId(): String = field.item.id
}

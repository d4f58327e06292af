/*
 * Binds one country-select questionnaire item to its layout. The text field shows the chosen
 * country's name and flag, but the value can only be picked through SNSMobileSDK.countryPicker,
 * fed with a list built from the item's app config. Both picking and loading go through
 * setCountry, which keeps selectedCountry as the answer. check() validates the shown text,
 * update() writes the selected code into a Questionnaire, and load() looks up the stored code in
 * the same list. Every text change reports the item id through onUpdateItem.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.getFlagDrawable
import com.ixrevan.sns.core.data.model.getCountries
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireListItem
import com.ixrevan.sns.presentation.screen.questionnary.getError
import kotlinx.android.extensions.LayoutContainer

internal class SNSCountryViewHolder(
    val field: QuestionnaireListItem.CountrySelect,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) : LayoutContainer, Checkable, Updatable {

    private val binding = CountryBinding(containerView)
    /**
     * Null until a country is picked or loaded; its code is what update() stores.
     */
    private var selectedCountry: SNSCountryPicker.CountryItem? = null

    init {
        binding.snsTitle?.run {
            setText(field.item.title?.asMarkdown(context))
            handleUrlClicks(onTextViewClick = onLinkClicked)
        }

        binding.snsRequired?.isVisible = field.item.required == true
        binding.snsDescription?.run {
            val desc = field.item.desc
            setText(desc?.asMarkdown(context))
            handleUrlClicks(onTextViewClick = onLinkClicked)
            isVisible = desc != null && desc.isNotBlank()
        }

        binding.snsDataField?.run {
            // The placeholder becomes the hint, and the end icon is resolved by name through the
            // SDK icon handler.
            editText?.hint = field.item.placeholder
            setEndIconDrawable(
                SNSMobileSDK.iconHandler.onResolveIcon(
                    containerView.context,
                    SNSIconHandler.SNSCommonIcons.MORE.imageName
                )
            )
        }

        // This also fires for the setText in setCountry, so picking or loading a country reports
        // the item id.
        binding.snsDataField?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                onUpdateItem(field.item.id)
            }

        })

        // The list is null when the item has no country data; in that case no picker listeners are
        // installed.
        val countries = field.countriesData?.appConfig?.getCountries()?.let {
            SNSCountryPicker.CountryItem.fromMap(it)
        }
        if (countries != null) {
            // The click and focus listeners share this Runnable, so both open the picker with the
            // same list and the same callback.
            val showPicker = Runnable {
                SNSMobileSDK.countryPicker.pickCountry(
                    containerView.context,
                    countries,
                    object : SNSCountryPicker.SNSCountryPickerCallBack {
                        override fun onItemSelected(item: SNSCountryPicker.CountryItem) {
                            setCountry(item)
                        }
                    }
                )
            }
            binding.snsDataField?.editText?.setOnClickListener {
                showPicker.run()
            }

            // The picker also opens when the field gains focus, not only on a click.
            binding.snsDataField?.editText?.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) showPicker.run() }

            // The value is chosen only through the picker, not typed
            binding.snsDataField?.editText?.setKeyListener(null)
        }
    }

    /**
     * A null country clears the text, flag and selection without validating. A real country runs
     * check(), so an earlier error clears right after picking.
     */
    private fun setCountry(country: SNSCountryPicker.CountryItem?) {
        selectedCountry = country
        binding.snsDataField?.editText?.setText(country?.name)
        binding.snsDataField?.flagView?.run {
            setImageDrawable(if (country == null) null else country.getFlagDrawable(context))
        }
        if (country != null) {
            check()
        }
    }

    override fun check(): Boolean {
        // The error text comes from field.getError for the shown name and is set whether or not
        // the item is required.
        binding.snsDataField?.setError(field.getError(containerView.context, binding.snsDataField?.editText?.text.toString()))
        // Only a required item fails here. An optional item with an error still returns true,
        // though the error text stays visible.
        val showError = field.item.required == true && binding.snsDataField?.error.isNullOrEmpty()
            .not()
        binding.snsDataField?.setSnsStepState(if (showError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !showError
    }

    override fun itemId(): String = field.item.id

    /**
     * With nothing selected, a null code is passed.
     */
    override fun update(questionnaire: Questionnaire): Questionnaire = questionnaire
        .updateQuestionnaire(field.sectionId, field.item.id, selectedCountry?.code)

    override fun load(questionnaire: Questionnaire) {
        // Falls back to an empty map so load still runs without country data; then no stored code
        // can match.
        val countries = SNSCountryPicker.CountryItem.fromMap(
            field.countriesData?.appConfig?.getCountries() ?: hashMapOf()
        )
        val code = questionnaire.getValue(field.sectionId, field.item.id)
        // If the stored code is missing or absent from the list, setCountry(null) empties the
        // field, and a later update() writes a null code.
        val country = countries.firstOrNull { it.code == code }
        setCountry(country)
    }
}

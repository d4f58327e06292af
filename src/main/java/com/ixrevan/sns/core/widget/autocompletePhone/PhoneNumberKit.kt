package com.ixrevan.sns.core.widget.autocompletePhone

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import androidx.core.widget.doAfterTextChanged
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.getFlagDrawable
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

/**
 * Formats a phone number as it is typed, "+<country code> " and the digits laid on the country's
 * mask from the config ('#' is a digit), and checks it against the masks. The flag shows the
 * country; a click on it picks another one.
 */
class PhoneNumberKit(private val context: Context, private val config: AppConfig) {

    private var input: SNSFlaggedInputLayout? = null
    private var mask: Mask? = null
    private var formatting = false

    fun attachToInput(
        input: SNSFlaggedInputLayout,
        countries: List<SNSCountryPicker.CountryItem>,
        country: SNSCountryPicker.CountryItem?
    ) {
        if (this.input !== input) {
            this.input = input
            input.editText?.doAfterTextChanged { if (!formatting && it != null) format(it) }
        }
        input.flagView?.setOnClickListener {
            SNSMobileSDK.countryPicker.pickCountry(context, countries, object : SNSCountryPicker.SNSCountryPickerCallBack {
                override fun onItemSelected(item: SNSCountryPicker.CountryItem) = setCountry(item)
            })
        }
        setCountry(country)
    }

    private fun setCountry(country: SNSCountryPicker.CountryItem?) {
        mask = country?.let { config.phoneCountryCodeWithMasks?.get(it.code) }?.preparedMask()
        input?.flagView?.setImageDrawable(country?.getFlagDrawable(context))
        input?.editText?.filters = mask?.let { arrayOf(InputFilter.LengthFilter(it.getMaxLength())) } ?: emptyArray()
        input?.editText?.text?.let { format(it) }
    }

    private fun format(text: Editable) {
        val mask = mask ?: return
        val digits = mask.getPureNumber(text.toString())
        val pattern = mask.masks.firstOrNull { it.count { c -> c == '#' } >= digits.length }
            ?: mask.masks.maxByOrNull { it.count { c -> c == '#' } } ?: return
        val formatted = StringBuilder("+${mask.countryCode.orEmpty()} ")
        var next = 0
        for (c in pattern) {
            if (next == digits.length) break
            formatted.append(if (c == '#') digits[next++] else c)
        }
        val result = if (digits.isEmpty()) "" else formatted.toString()
        if (result != text.toString()) {
            formatting = true
            text.replace(0, text.length, result)
            formatting = false
        }
    }

    /** Whether the typed number fits one of the country's masks. */
    fun isValid(): Boolean = mask?.validate(input?.editText?.text.toString()) == true

    /** The typed number as "+<country code><digits>". */
    fun getPhoneNumber(): String = "+${mask?.countryCode.orEmpty()}${mask?.getPureNumber(input?.editText?.text.toString()).orEmpty()}"
}

/*
 * Defines input formats for questionnaire fields and turns them into validation results.
 * checkField maps a nullable FieldFormat and the entered text to pass or fail. getError builds on
 * it to give a localized message for a required field left blank or for invalid text, and an empty
 * string otherwise. Numeric formats parse the text as an Int, so text that does not parse fails
 * them.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.common.getTextResource

sealed class FieldFormat {

    /**
     * Alphabetic with spaces
     */
    object AlphaSpaces : FieldFormat()

    /**
     * Numeric only
     */
    object Numeric : FieldFormat()

    /**
     * Email address
     */
    object Email : FieldFormat()

    /**
     * Text should represent phone number
     */
    object ValidPhone : FieldFormat()

    /**
     * Regular expression the whole text should match
     */
    class Regex(val value: String) : FieldFormat()

    /**
     * Number as string should be >=
     */
    class MinValue(val value: Int) : FieldFormat()

    /**
     * Number as string should be <=
     */
    class MaxValue(val value: Int) : FieldFormat()

    /**
     *  Number as string should be <= AND >= IntRange
     */
    class Between(val value: IntRange) : FieldFormat()

    /**
     *  As string should has <= characters
     */
    class Max(val value: Int) : FieldFormat()

    /**
     *  As string should has >= characters
     */
    class Min(val value: Int) : FieldFormat()

}

/**
 * A missing format or blank input always passes, so an empty optional field is never invalid here.
 * For example, Between(1..10) rejects "12" because it is outside the range, and rejects "abc"
 * because toIntOrNull gives null and the check falls back to false.
 */
internal fun FieldFormat?.checkField(input: String?): Boolean {
    if (this == null) return true
    if (input.isNullOrBlank()) return true
    return when (this) {
        is FieldFormat.AlphaSpaces -> isAlpha(input.replace(" ", ""))
        is FieldFormat.Between -> input.toIntOrNull()?.let { value.contains(it) } ?: false
        is FieldFormat.Email -> emailPattern.toRegex().matches(input)
        is FieldFormat.MaxValue -> input.toIntOrNull()?.let { it <= value } ?: false
        is FieldFormat.Min -> input.length >= value
        is FieldFormat.MinValue -> input.toIntOrNull()?.let { it >= value } ?: false
        is FieldFormat.Numeric -> TextUtils.isDigitsOnly(input)
        is FieldFormat.Regex -> Regex(value).matches(input)
        is FieldFormat.ValidPhone -> PhoneNumberUtils.isGlobalPhoneNumber(input)
        is FieldFormat.Max -> input.length <= value
    }
}

/**
 * Char.isLetter accepts letters from any script, and an empty string returns true.
 */
internal fun isAlpha(name: String): Boolean {
    return name.all { char -> char.isLetter() }
}

/**
 * Expects a local part, an @, a domain, and then a dot followed by a final label of 2 to 64
 * letters.
 */
private const val emailPattern = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}$"

/**
 * The required check comes first, so a blank required field reports the required message. A blank
 * optional field reaches checkField, passes, and gets an empty string.
 */
internal fun FieldFormat?.getError(context: Context, input: String?, required: Boolean?): String? {
    return when {
        required == true && input.isNullOrBlank() -> context.getTextResource(R.string.sns_quiestionnaire_field_isRequired).toString()
        !checkField(input) -> context.getTextResource(R.string.sns_quiestionnaire_field_isNotValid).toString()
        else -> ""
    }
}

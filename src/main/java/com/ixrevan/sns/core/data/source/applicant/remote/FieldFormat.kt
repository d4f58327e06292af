package com.ixrevan.sns.core.data.source.applicant.remote

import kotlin.ranges.IntRange

/**
 * Each subtype is one validation rule that checkField applies to a single text input.
 */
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

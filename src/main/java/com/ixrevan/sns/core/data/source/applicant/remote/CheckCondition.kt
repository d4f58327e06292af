/*
 * Describes a condition tying a check to one item in one section. ExistsCheck carries only that
 * reference, and EqualCheck adds the option value to compare against.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

sealed class CheckCondition(
    open val conditionalPart: String,
    open val sectionId: String,
    open val itemId: String
) {
    class ExistsCheck(
        override val conditionalPart: String,
        override val sectionId: String,
        override val itemId: String
    ) : CheckCondition(conditionalPart, sectionId, itemId)

    /**
     * Unlike ExistsCheck, this also holds the expected option value in optionShouldBeEqualCheck.
     */
    class EqualCheck(
        override val conditionalPart: String,
        override val sectionId: String,
        override val itemId: String,
        val optionShouldBeEqualCheck: String
    ) : CheckCondition(conditionalPart, sectionId, itemId)
}

/*
 * Pairs each logical operator with its textual symbol in rawValue.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

enum class Logic(val rawValue: String) {
    OR("||"),
    AND("&&")
}

/*
 * Splits a string at a delimiter into a key and value pair, but only when exactly two parts
 * result.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

data class KeyValue(val key: String, val value: String)

/**
 * With "=", "a=b" gives key "a" and value "b", while "a=b=c" and "ab" give null.
 */
internal fun String.getKeyValue(delimeter: String): KeyValue? {
    split(delimeter)
        .takeIf { keyValues -> keyValues.size == 2 }
        ?.let { keyValues ->
            return KeyValue(keyValues[0], keyValues[1])
        }
    return null
}

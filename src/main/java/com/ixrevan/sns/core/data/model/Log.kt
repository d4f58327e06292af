/*
 * Turns a log entry into a string map that holds only its non-null fields; LogType names the
 * level.
 */
package com.ixrevan.sns.core.data.model

enum class LogType(val value: String) {
    Error("error")
}

/**
 * One service log entry.
 */
class LogParams(val message: String?, val exception: Exception?)

fun LogParams.toMap(): Map<String, String> = listOfNotNull(
    message?.let { "message" to it },
    exception?.let { "exception" to it.toString() },
).toMap()

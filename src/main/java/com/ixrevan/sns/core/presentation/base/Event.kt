package com.ixrevan.sns.core.presentation.base

/**
 * A LiveData value that is to be handled once.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    /** The content the first time, null after. */
    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

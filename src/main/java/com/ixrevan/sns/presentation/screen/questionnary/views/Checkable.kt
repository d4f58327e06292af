/*
 * Lets an item report its id and a check result that may be null.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

internal interface Checkable {
    fun itemId(): String
    fun check(): Boolean?
}

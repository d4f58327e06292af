@file:JvmName("QuestionnaireListItemKt")

package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Context
import com.ixrevan.sns.core.data.source.applicant.remote.getError

/**
 * Delegates validation to the wrapped Item, so every row type shares one error rule.
 */
fun QuestionnaireListItem.getError(context: Context, fieldInputValue: String?): String? {
    return item.getError(context, fieldInputValue)
}

package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * Moves answers between a view and a questionnaire; update returns the changed questionnaire for
 * the caller to keep.
 */
internal interface Updatable {
    /**
     * Updates the given [questionnaire] with the current values.
     *
     * @param questionnaire The [Questionnaire] to update.
     * @return The updated [Questionnaire].
     */
    fun update(questionnaire: Questionnaire): Questionnaire

    /**
     * Loads the current values from the given [questionnaire].
     *
     * @param questionnaire The [Questionnaire] to read values from.
     */
    fun load(questionnaire: Questionnaire)
}

package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * Implemented by parts that set up their own entries in a questionnaire before use.
 */
internal interface Section {

    /**
     * Initializes a section with the given [Questionnaire].
     *
     * @param questionnaire The [Questionnaire] to initialize.
     * @return The initialized [Questionnaire].
     */
    fun initSection(questionnaire: Questionnaire): Questionnaire
}

package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getSection
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire

// Adds the section to the questionnaire only when it is not there yet.
internal fun Questionnaire.initQuestionnaireWithSection(sectionId: String?, itemId: String?): Questionnaire {
    // An existing section is left as is, so repeated calls never overwrite its contents.
    return if (getSection(sectionId) == null) {
        // Passes null as the value for the new item.
        updateQuestionnaire(sectionId, itemId, null)
    } else this
}

/*
 * Creates SNSQuestionnaireViewModel from a SavedStateHandle plus new use-case instances built on
 * the ServiceLocator. The same arguments bundle seeds the saved state and supplies three optional
 * parcelables.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.domain.DeleteDocumentImagesUseCase
import com.ixrevan.sns.domain.RequestQuestionnaireUseCase
import com.ixrevan.sns.domain.SubmitQuestionnaireUseCase
import com.ixrevan.sns.domain.UploadDocumentImagesUseCase

/**
 * Builds the questionnaire view model with its saved state and the use cases of the
 * ServiceLocator; a questionnaire, its answers and countries given in the arguments are its
 * starting values.
 */
internal class SNSQuestionnaireViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    private val args: Bundle? = null,
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * create ignores key and modelClass and always returns SNSQuestionnaireViewModel, so the cast
     * to T holds only when that class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T {
        // Each call builds new use cases over the one ServiceLocator, and commonRepository is
        // taken directly from the locator.
        return SNSQuestionnaireViewModel(
            state,
            RequestQuestionnaireUseCase(serviceLocator),
            SubmitQuestionnaireUseCase(serviceLocator),
            UploadDocumentImagesUseCase(serviceLocator),
            DeleteDocumentImagesUseCase(serviceLocator),
            SendLogUseCase(serviceLocator),
            serviceLocator.commonRepository,
            CountriesUseCase(serviceLocator),
            args?.getParcelable(ARGS_QUESTIONNAIRE),
            args?.getParcelable(ARGS_ANSWERS),
            args?.getParcelable(ARGS_COUNTRIES),
        ) as T
    }

    /**
     * These are the keys callers use to put the questionnaire, answers and countries into the
     * arguments; a missing key, or no bundle at all, gives null for that value.
     */
    companion object {
        const val ARGS_QUESTIONNAIRE = "ARGS_QUESTIONNAIRE"
        const val ARGS_ANSWERS = "ARGS_ANSWERS"
        const val ARGS_COUNTRIES = "ARGS_COUNTRIES"
    }
}

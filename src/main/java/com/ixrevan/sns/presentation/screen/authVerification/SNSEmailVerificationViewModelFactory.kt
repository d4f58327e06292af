/*
 * Creates SNSEmailVerificationViewModel for a saved-state owner. It builds a new
 * RequestCodeUseCase and a new CountriesUseCase from the service locator and takes the common
 * repository from it.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase

internal class SNSEmailVerificationViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast is unchecked because every requested class gets this ViewModel. The key and the
     * SavedStateHandle are not used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T {
        return SNSEmailVerificationViewModel(
            RequestCodeUseCase(serviceLocator),
            serviceLocator.commonRepository,
            CountriesUseCase(serviceLocator)
        ) as T
    }
}

/*
 * Drives the email verification screen. sendVerification requests a code and sends the Either
 * result to error or verificationResult. getConfig loads the country list and the app
 * configuration together. Both run in viewModelScope, so their work is cancelled if the ViewModel
 * is cleared. getConfig publishes a single LoadedData holding both results, so observers never see
 * the config without the countries. Any exception from it is logged and posted, wrapped in an
 * Event, to the inherited error-action LiveData rather than to error.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.CountryResultData
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.core.presentation.base.Event
import com.ixrevan.sns.domain.RequestCodeUseCase
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SNSEmailVerificationViewModel(
    val requestCodeUseCase: RequestCodeUseCase,
    val commonRepository: CommonRepository,
    val countriesUseCase: CountriesUseCase
) : SNSBaseViewModel() {

    data class LoadedData(
        val appConfig: AppConfig,
        val countriesData: CountryResultData
    )

    val error: MutableLiveData<Exception> = MutableLiveData()

    val configResult: MutableLiveData<LoadedData> = MutableLiveData()
    val verificationResult: MutableLiveData<RequestCodeResponse> = MutableLiveData()

    fun sendVerification(identifierType: String, identifier: String) {
        viewModelScope.launch {
            when (val result = requestCodeUseCase(RequestCodeUseCase.Params(identifierType, identifier))) {
                is Either.Left -> error.value = result.a
                is Either.Right -> verificationResult.value = result.b
            }
        }
    }

    fun getConfig() {
        viewModelScope.launch {
            try {
                val countriesData = countriesUseCase.run(Unit)
                // The countries call finishes before getConfig is called with null and false. If
                // either call throws, configResult keeps its previous value.
                configResult.value = LoadedData(
                    appConfig = commonRepository.getConfig(null, false),
                    countriesData = countriesData
                )
            } catch (e: Exception) {
                Timber.e(e)
                _throwErrorActionLiveData.postValue(Event(e))
            }
        }
    }
}

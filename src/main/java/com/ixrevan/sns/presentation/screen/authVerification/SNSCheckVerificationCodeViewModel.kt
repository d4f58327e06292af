/*
 * Backs a verification-code screen. checkCode submits an entered code for a verification id, and
 * sendVerification requests a new code for an identifier. Each call runs its use case in
 * viewModelScope and routes the Either result: a Left's exception goes to an error LiveData and a
 * Right's response goes to a result LiveData. Checking and resending use separate LiveData pairs,
 * so observers can tell the two flows apart.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.source.applicant.remote.RequestCodeResponse
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.domain.CheckCodeUseCase
import com.ixrevan.sns.domain.RequestCodeUseCase
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel
import kotlinx.coroutines.launch

internal class SNSCheckVerificationCodeViewModel(
    val checkCodeUseCase: CheckCodeUseCase,
    val requestCodeUseCase: RequestCodeUseCase,
) : SNSBaseViewModel() {

    val code: MutableLiveData<String> = MutableLiveData()
    val error: MutableLiveData<Exception> = MutableLiveData()
    val checkCodeResult: MutableLiveData<RequestCodeResponse> = MutableLiveData()

    lateinit var codeResponse: RequestCodeResponse
    val resendError: MutableLiveData<Exception> = MutableLiveData()
    val verificationResult: MutableLiveData<RequestCodeResponse> = MutableLiveData()

    fun checkCode(verificationId: String, code: String) {
        viewModelScope.launch {
            // Setting value directly is fine here because viewModelScope runs on the main thread.
            // If the ViewModel is cleared before the use case returns, the coroutine is cancelled
            // and no LiveData is set.
            when (val result = checkCodeUseCase(CheckCodeUseCase.Params(verificationId, code))) {
                is Either.Left -> error.value = result.a
                is Either.Right -> checkCodeResult.value = result.b
            }
        }
    }

    fun sendVerification(identifierType: String, identifier: String) {
        viewModelScope.launch {
            when (val result = requestCodeUseCase(RequestCodeUseCase.Params(identifierType, identifier))) {
                is Either.Left -> resendError.value = result.a
                is Either.Right -> verificationResult.value = result.b
            }
        }
    }
}

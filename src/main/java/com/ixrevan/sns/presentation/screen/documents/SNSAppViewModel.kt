/*
 * Loads the flow config and then the applicant into LiveData that the activity and its screens
 * observe, with progress on while the load runs.
 */
package com.ixrevan.sns.presentation.screen.documents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.base.onWrapException
import com.ixrevan.sns.core.presentation.base.Event
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel
import kotlinx.coroutines.launch

/**
 * The flow's config and the applicant with its documents, shared by SNSAppActivity and the
 * documents screen.
 */
internal class SNSAppViewModel : SNSBaseViewModel() {
    val config = MutableLiveData<AppConfig>()
    val applicant = MutableLiveData<Applicant>()

    fun load(commonRepository: CommonRepository) {
        _showProgressLiveData.value = true
        viewModelScope.launch {
            try {
                // The config is loaded first because the applicant is looked up by its
                // applicantId; if getConfig throws, applicant keeps its old value.
                val loaded = commonRepository.getConfig(null)
                config.value = loaded
                applicant.value = commonRepository.getApplicantById(loaded.applicantId)
            } catch (e: Exception) {
                // The repository wraps the error before it is posted as a one-time event.
                _throwErrorActionLiveData.value = Event(commonRepository.onWrapException(e))
            } finally {
                // This is in finally so progress goes off after both success and failure.
                _showProgressLiveData.value = false
            }
        }
    }
}

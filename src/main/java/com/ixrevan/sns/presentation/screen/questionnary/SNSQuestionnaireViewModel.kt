/*
 * Backs a questionnaire screen: it loads the questionnaire with country data, holds the answer
 * model the screen edits, submits it, uploads or deletes files attached to items, and decides
 * which sections and items are hidden by their conditions. The response, answer model and country
 * data live in LiveData and are mirrored into SavedStateHandle through nullable delegates, so
 * restored values win over the constructor's init values. Submitting, updating and condition
 * checks all read questionnaireSubmitModel, so that model must be filled by loadQuestionnaire, the
 * init value or setQuestionnaireSubmitModel first. Upload and delete results come back tagged with
 * the item id that started them.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.ContentResolverCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentPickerResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentityType
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.applicant.remote.CheckCondition
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import com.ixrevan.sns.core.data.source.applicant.remote.Section
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.getValues
import com.ixrevan.sns.core.data.source.applicant.remote.parseStatements
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.CountryResultData
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.domain.model.Either
import com.ixrevan.sns.core.presentation.base.Event
import com.ixrevan.sns.domain.DeleteDocumentImagesUseCase
import com.ixrevan.sns.domain.RequestQuestionnaireUseCase
import com.ixrevan.sns.domain.SubmitQuestionnaireUseCase
import com.ixrevan.sns.domain.UploadDocumentImagesUseCase
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel
import com.ixrevan.sns.presentation.screen.base.StateHandleNullableDelegate
import java.io.File
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SNSQuestionnaireViewModel(
    val savedStateHandle: SavedStateHandle,
    val questionnaireUseCase: RequestQuestionnaireUseCase,
    val submitQuestionnaireUseCase: SubmitQuestionnaireUseCase,
    val uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    val deleteDocumentImagesUseCase: DeleteDocumentImagesUseCase,
    val sendLogUseCase: SendLogUseCase,
    val commonRepository: CommonRepository,
    val countriesUseCase: CountriesUseCase,
    val questionnaireResponseInit: QuestionnaireResponse?,
    val questionnaireSubmitModelInit: QuestionnaireSubmitModel?,
    val countriesDataInit: CountriesData?
) : SNSBaseViewModel() {

    /**
     * Receives the Left values of load and submit; thrown exceptions go to
     * _throwErrorActionLiveData instead.
     */
    val error = MutableLiveData<Exception>()
    val questionnaireSubmitSendResult = MutableLiveData<SubmitResult?>()

    /**
     * Each delegate reads and writes savedStateHandle under its own key, so these values survive
     * the ViewModel being recreated from saved state.
     */
    private var questionnaireResponseDelegate: QuestionnaireResponse? by StateHandleNullableDelegate<QuestionnaireResponse>(savedStateHandle, KEY_QUESTIONNAIRE_RESPONSE)
    private var submitModelDelegate: QuestionnaireSubmitModel? by StateHandleNullableDelegate<QuestionnaireSubmitModel>(savedStateHandle, KEY_QUESTIONNAIRE_SUBMIT_MODEL)
    private var countriesDataDelegate: CountriesData? by StateHandleNullableDelegate<CountriesData>(savedStateHandle, KEY_COUNTRIES_DATA_MODEL)

    /**
     * A saved value takes priority, and the matching init argument is used only when nothing was
     * saved.
     */
    val questionnaireResult = MutableLiveData(questionnaireResponseDelegate ?: questionnaireResponseInit)
    val questionnaireSubmitModel = MutableLiveData(submitModelDelegate ?: questionnaireSubmitModelInit)
    val countriesData = MutableLiveData(countriesDataDelegate ?: countriesDataInit)

    private val _uploadedDocsLiveData = MutableLiveData<UploadResult?>()
    private val _deletedDocsLiveData = MutableLiveData<DeleteResult?>()

    val uploadedDocs: LiveData<UploadResult?>
        get() = _uploadedDocsLiveData

    val deletedDocs: LiveData<DeleteResult?>
        get() = _deletedDocsLiveData

    fun loadQuestionnaire() {
        _showProgressLiveData.value = true
        viewModelScope.launch {
            try {
                val result: Either<Exception, RequestQuestionnaireUseCase.Result>
                    = questionnaireUseCase(RequestQuestionnaireUseCase.Params())
                when (result) {
                    is Either.Left -> error.value = result.a
                    is Either.Right -> {
                        // Country data is fetched only after the questionnaire request has
                        // returned Right.
                        val countryData = countriesUseCase.run(Unit)
                        val supportedCountryResult = commonRepository.getConfig(null, false)
                        val countriesDataModel: CountriesData = CountriesData(supportedCountryResult, countryData)

                        countriesDataModel
                            .also {
                                countriesData.value = it
                                // Persisting the same instance keeps the LiveData and the saved
                                // state in step for a later restore.
                                countriesDataDelegate = it
                            }
                        result.b.let {
                            questionnaireSubmitModel.value = it.questionnaireSubmitModel
                            questionnaireResult.value = it.questionnaireResponse
                            this@SNSQuestionnaireViewModel.questionnaireResponseDelegate = it.questionnaireResponse
                            // The LiveData takes a null submit model, but saved state keeps its
                            // previous model in that case, because the delegate is written only
                            // for non-null values.
                            it.questionnaireSubmitModel?.let { submitModel ->
                                this@SNSQuestionnaireViewModel.submitModelDelegate = submitModel
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                // postValue is used here, while the error LiveData above is set directly.
                _throwErrorActionLiveData.postValue(Event(e))
            } finally {
                // Runs on success, Left and thrown exceptions alike, so the progress indicator is
                // always hidden when the coroutine ends.
                _showProgressLiveData.value = false
            }
        }
    }

    /**
     * Matches by the response id, for example id "q1" picks the stored questionnaire with id "q1".
     * With no match or no model, it returns a new Questionnaire with that id and null contents.
     */
    fun getCurrentQuestionnaire(): Questionnaire {
        val currentId = questionnaireResult.value?.id
        return questionnaireSubmitModel.value?.questionnaires?.find { questionnaire -> currentId == questionnaire.id } ?: Questionnaire(currentId, null)
    }

    fun submitForm(andContinue: Boolean) {
        // Returns before the progress flag is set, so nothing needs hiding when there is no model.
        if (questionnaireSubmitModel.value == null) return
        _showProgressLiveData.value = true
        viewModelScope.launch {
            try {
                // Reread inside the coroutine; return@launch still passes through finally.
                val model: QuestionnaireSubmitModel = questionnaireSubmitModel.value ?: return@launch
                val result: Either<Exception, QuestionnaireResponse> = submitQuestionnaireUseCase(SubmitQuestionnaireUseCase.Params(model))
                when (result) {
                    is Either.Left -> error.value = result.a
                    is Either.Right -> {
                        // Observers get the SubmitResult during this assignment, and the null on
                        // the next line clears it so a later observer is not given the same result
                        // again. Observers must skip null.
                        questionnaireSubmitSendResult.value = SubmitResult(
                            questionnaireResponse = result.b,
                            andContinue = andContinue)
                        questionnaireSubmitSendResult.value = null
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
                _throwErrorActionLiveData.postValue(Event(e))
            } finally {
                _showProgressLiveData.value = false
            }
        }
    }

    /**
     * There is no try/catch here, and a Left only hides progress and sends a log, so the screen
     * gets no deleted ids in that case.
     */
    fun deleteFiles(itemId: String, imageIds: List<String>) {
        _showProgressLiveData.value = true
        viewModelScope.launch {
            val deleteDocResult: Either<Exception, DeleteDocumentImagesUseCase.Params> =
                deleteDocumentImagesUseCase(DeleteDocumentImagesUseCase.Params(imageIds = imageIds))
            when {
                deleteDocResult.isRight -> {
                    _showProgressLiveData.value = false
                    _deletedDocsLiveData.value = DeleteResult(
                        itemId = itemId, deletedFileIds = (deleteDocResult as Either.Right).b.imageIds)
                }
                deleteDocResult.isLeft -> {
                    _showProgressLiveData.value = false
                    sendLog(message = "Send file error", (deleteDocResult as Either.Left).a)
                }
            }
        }
    }

    /**
     * The raw country key, which may be null, goes into the upload params, while each picked file
     * gets the key or an empty string.
     */
    fun uploadFiles(context: Context, itemId: String, uris: List<Uri>) {
        _showProgressLiveData.value = true
        viewModelScope.launch {
            try {
                val countryData: CountryResultData = countriesUseCase.run(Unit)
                val uploadDocResult: Either<Exception, List<DocumentPickerResult>> = uploadDocumentImagesUseCase(
                    UploadDocumentImagesUseCase.Params(
                        document = Document(DocumentType("QUESTIONNAIRE"), null),
                        countryCode = countryData.currentCountryKey,
                        fileList = getPickResults(context, uris, countryData.currentCountryKey.orEmpty())
                    )
                )
                when {
                    uploadDocResult.isRight -> {
                        _showProgressLiveData.value = false
                        _uploadedDocsLiveData.value = UploadResult(
                            itemId = itemId, uploadedResults = (uploadDocResult as Either.Right).b
                        )
                    }
                    uploadDocResult.isLeft -> {
                        _showProgressLiveData.value = false
                        sendLog(message = "Send file error", (uploadDocResult as Either.Left).a)
                    }
                }
            } catch (e: Exception) {
                // A picked file that cannot be opened or read is reported like other thrown errors.
                Timber.e(e)
                _showProgressLiveData.value = false
                _throwErrorActionLiveData.postValue(Event(e))
            }
        }
    }

    /**
     * Skips URIs whose path is null or empty. For each other URI it opens a stream, looks up the
     * display name and copies the content into a temp file in the cache dir. nameIndex is null
     * only when the query returns no cursor, and in that case the result has null files.
     * Exceptions thrown here reach the catch in uploadFiles.
     */
    private fun getPickResults(context: Context, uris: List<Uri>, currentCountryKey: String): List<DocumentPickerResult> = uris
        .filter { uri -> !uri.path.isNullOrEmpty() }
        .map { uri ->
            context.contentResolver.openInputStream(uri).use { inputStream ->
                val cursor: Cursor? = ContentResolverCompat.query(
                    context.contentResolver,
                    uri,
                    null,
                    null,
                    null,
                    null,
                    null
                )
                var file: File? = null
                cursor.use {
                    val nameIndex = cursor?.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (cursor != null && nameIndex != null) {
                        // Only the first row of the query is read for the name.
                        cursor.moveToFirst()
                        val fileName: String = cursor.getString(nameIndex)
                        // Names without an extension fall back to the default temp file suffix
                        val extensionStart = fileName.lastIndexOf(".")
                        // For example, "scan.v2.pdf" gives ".pdf", because the last dot is used.
                        val fileExtension = if (extensionStart >= 0) fileName.substring(extensionStart) else null
                        file = File.createTempFile("from_gallery", fileExtension, context.cacheDir)
                            .also { f -> f.outputStream().use { o -> inputStream?.copyTo(o) } }
                    }
                }
                // documentFile and file point to the same temp file.
                return@map DocumentPickerResult(
                    documentFile = file,
                    file = file,
                    country = currentCountryKey,
                    idDocType = IdentityType.other,
                    null)
            }
        }

    /**
     * Launching with NonCancellable detaches the send from viewModelScope's job, so clearing the
     * ViewModel does not cancel the log.
     */
    private fun sendLog(message: String, exception: Exception) {
        viewModelScope.launch(NonCancellable) {
            sendLogUseCase(SendLogUseCase.Params(logType = LogType.Error, exception = exception, message = message))
        }
    }

    /**
     * Keeps only the given questionnaire and writes the result to saved state. If there is no
     * model, both the LiveData and saved state become null.
     */
    fun update(currentQuestionnaire: Questionnaire) {
        questionnaireSubmitModel.value = questionnaireSubmitModel.value?.copy(
            questionnaires = mutableListOf(currentQuestionnaire)
        )
        submitModelDelegate = questionnaireSubmitModel.value
    }

    /**
     * Unlike update, this does not write saved state, so the value is lost if the ViewModel is
     * restored.
     */
    fun setQuestionnaireSubmitModel(questionnaireSubmitModel: QuestionnaireSubmitModel?) {
        this.questionnaireSubmitModel.value = questionnaireSubmitModel
    }

    /**
     * Collects the ids to hide. An item in a visible section is added when its own condition
     * fails. For a hidden section, the section id and all its item ids are added once per item, so
     * a section with three items lists each id three times. A hidden section with no items adds
     * nothing.
     */
    fun checkCondition(sections: List<Section>?): CheckResult {
        val illegalItemIds: MutableList<String> = mutableListOf()
        sections?.forEach { section ->
            section.items?.forEach { item ->
                if (section.condition.isShouldBeVisible()) {
                    // The section condition is evaluated again for each item.
                    if (!item.condition.isShouldBeVisible()) item.id?.let { illegalItemIds.add(it) }
                } else {
                    section.id?.let { illegalItemIds.add(it) }
                    illegalItemIds.addAll(section.items?.mapNotNull { it.id } ?: emptyList())
                }
            }
        }
        return CheckResult(illegalItemIds = illegalItemIds)
    }

    /**
     * A null or empty condition counts as visible. Otherwise each parsed statement is evaluated
     * against the answers, its text is replaced by " true " or " false ", and the resulting
     * expression goes to PolishNotationSolver.
     */
    private fun String?.isShouldBeVisible(): Boolean =
        if (this.isNullOrEmpty()) true else {
            var condition: String? = this
            parseStatements(this).forEach { condStatement: CheckCondition ->
                val questionnaire: Questionnaire? = questionnaireSubmitModel.value?.questionnaires?.firstOrNull()
                val value: String? = questionnaire?.getValue(condStatement.sectionId, condStatement.itemId)
                val values: List<String>? = questionnaire?.getValues(condStatement.sectionId, condStatement.itemId)

                val res: Boolean = when (condStatement) {
                    is CheckCondition.EqualCheck -> {
                        val optionShouldBeEqual: String = condStatement.optionShouldBeEqualCheck.trim()
                        // The expected option is trimmed first. For example, " b " matches when
                        // the single value is "b" or when the multi-value list contains "b".
                        var checkResult = value == optionShouldBeEqual
                        if (values != null) {
                            checkResult = checkResult || values.contains(optionShouldBeEqual)
                        }
                        checkResult
                    }
                    is CheckCondition.ExistsCheck -> {
                        // The string "false" counts as no answer. For example, value "false" with
                        // null values gives false, while any non-empty values list gives true.
                        val checkResult = !(value.isNullOrEmpty()) && value != "false"
                        checkResult || !values.isNullOrEmpty()
                    }
                }
                // replace swaps every occurrence of this statement's text, not only the first.
                condition = condition?.replace(
                    condStatement.conditionalPart, " $res "
                )
            }

            PolishNotationSolver().polishCalculate(condition?.trim() ?: "true")
        }

    /**
     * andContinue is passed back unchanged from submitForm so the observer can choose what to do
     * after a successful submit.
     */
    data class SubmitResult(
        val questionnaireResponse: QuestionnaireResponse,
        val andContinue: Boolean,
    )

    /**
     * Holds the ids gathered by checkCondition, duplicates included.
     */
    data class CheckResult(
        val illegalItemIds: List<String>
    )

    companion object {
        private const val KEY_QUESTIONNAIRE_RESPONSE = "KEY_QUESTIONNAIRE_RESPONSE"
        private const val KEY_QUESTIONNAIRE_SUBMIT_MODEL = "KEY_QUESTIONNAIRE_SUBMIT_MODEL"
        private const val KEY_COUNTRIES_DATA_MODEL = "KEY_COUNTRIES_DATA_MODEL"
    }
}

/*
 * Use cases for the questionnaire step. Each calls the applicant repository from the service
 * locator and wraps its answer in Either.Right: loading the questionnaire with its saved answers,
 * submitting answers, uploading picked files and deleting uploaded images. The repository calls
 * run one after another inside run, so a multi-file upload or delete sends one request at a time.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentPickerResult
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.model.Either

/**
 * Loads the applicant's questionnaire and its saved answers.
 */
internal class RequestQuestionnaireUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<RequestQuestionnaireUseCase.Result, RequestQuestionnaireUseCase.Params>(serviceLocator.commonRepository) {

    /**
     * Carries nothing; the load takes no input.
     */
    class Params

    data class Result(
        val questionnaireResponse: QuestionnaireResponse?,
        val questionnaireSubmitModel: QuestionnaireSubmitModel?,
    )

    /**
     * Splits the repository's single response into the questionnaire and its answers; Result
     * allows either to be null.
     */
    override suspend fun run(params: Params): Either<Exception, Result> =
        serviceLocator.applicantRepository.getQuestionnaire().let { Either.Right(Result(it.questionnaire, it.answers)) }
}

internal class SubmitQuestionnaireUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<QuestionnaireResponse, SubmitQuestionnaireUseCase.Params>(serviceLocator.commonRepository) {

    class Params(val model: QuestionnaireSubmitModel)

    override suspend fun run(params: Params): Either<Exception, QuestionnaireResponse> =
        Either.Right(serviceLocator.applicantRepository.submitQuestionnaire(params.model))
}

/**
 * Uploads the picked files of a document; the results carry the image ids the backend gave them.
 * Picks without a file are left out.
 */
internal class UploadDocumentImagesUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<List<DocumentPickerResult>, UploadDocumentImagesUseCase.Params>(serviceLocator.commonRepository) {

    class Params(val document: Document, val countryCode: String?, val fileList: List<DocumentPickerResult>)

    /**
     * Uploads go in list order, and the results keep that order; if one upload throws, the files
     * before it are already on the backend.
     */
    override suspend fun run(params: Params): Either<Exception, List<DocumentPickerResult>> =
        Either.Right(params.fileList.mapNotNull { picked ->
            picked.file?.let { file ->
                val uploaded = serviceLocator.applicantRepository
                    .uploadImage(params.document.type.value, picked.idDocType.value, params.countryCode, file)
                // copy keeps every other field of the pick, so only imageId changes.
                picked.copy(imageId = uploaded.imageId)
            }
        })
}

internal class DeleteDocumentImagesUseCase(private val serviceLocator: ServiceLocator) :
    BaseUseCase<DeleteDocumentImagesUseCase.Params, DeleteDocumentImagesUseCase.Params>(serviceLocator.commonRepository) {

    class Params(val imageIds: List<String>)

    /**
     * Deletes the ids one at a time and returns the same params, so the caller gets back the ids
     * it asked for; a failure part-way leaves the earlier ones deleted.
     */
    override suspend fun run(params: Params): Either<Exception, Params> {
        params.imageIds.forEach { serviceLocator.applicantRepository.deleteImage(it) }
        return Either.Right(params)
    }
}

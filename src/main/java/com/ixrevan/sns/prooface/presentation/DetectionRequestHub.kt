/*
 * Turns camera frames into face-step results. A collector started in init takes each frame from
 * requests, runs the detector off the main thread and uploads a JPEG when the detector reports one
 * face. The outcome is published both to result and to FaceLivenessRepository, and progress is on
 * while each frame is handled.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.sns.core.SettingsRepository
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.SNBFaceDetector
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.core.domain.base.onWrapException
import com.ixrevan.sns.core.domain.toBitmap
import com.ixrevan.sns.prooface.network.FaceLivenessRepository
import com.ixrevan.sns.prooface.network.FaceNetworkClient
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The face step's view model: each frame emitted on [requests] goes to the face detector; one
 * face is sent to the backend, and [result] tells what the screen shows.
 */
class DetectionRequestHub internal constructor(
    private val faceDetector: SNBFaceDetector,
    @Suppress("UNUSED_PARAMETER") gson: Gson,
    private val faceLivenessRepository: FaceLivenessRepository,
    private val faceNetworkClient: FaceNetworkClient,
    private val settingsRepository: SettingsRepository,
    private val commonRepository: CommonRepository,
    private val flowName: String?,
    private val sendLogUseCase: SendLogUseCase,
) : SNSBaseViewModel() {

    sealed class Result {
        object NoFace : Result()
        object ManyFaces : Result()
        class Uploaded(val imageId: String) : Result()
        class Failed(val exception: Exception) : Result()
    }

    /**
     * Each emission holds the frame, its size and a tag that appears only in the error log.
     */
    val requests = MutableSharedFlow<Triple<SNBFaceDetector.RawImage, SNBFaceDetector.Size, String>>()
    val result = MutableLiveData<Result>()

    init {
        // collect calls handle for one frame at a time, in emission order, and the collector lives
        // as long as the view model.
        viewModelScope.launch {
            requests.collect { (image, size, tag) -> handle(image, size, tag) }
        }
    }

    private suspend fun handle(image: SNBFaceDetector.RawImage, size: SNBFaceDetector.Size, tag: String) {
        _showProgressLiveData.value = true
        val outcome = try {
            // The detector's value picks the result: 0 gives NoFace, 1 uploads the frame, and any
            // other value gives ManyFaces.
            when (withContext(Dispatchers.Default) { faceDetector.detect(image, size) }) {
                0 -> Result.NoFace
                1 -> Result.Uploaded(faceNetworkClient.sendSelfie(settingsRepository.baseUrl, image.toJpeg(size)))
                else -> Result.ManyFaces
            }
        } catch (e: Exception) {
            // Detection, encoding and upload errors are all logged with the tag and flow name,
            // then wrapped by the repository into Failed.
            sendLogUseCase(SendLogUseCase.Params(LogType.Error, e, "Face step error ($tag, flow $flowName)"))
            Result.Failed(commonRepository.onWrapException(e))
        }
        // The repository gets the outcome before observers do, so lastResult already matches when
        // the screen reacts.
        faceLivenessRepository.lastResult = outcome
        result.value = outcome
        _showProgressLiveData.value = false
    }

    /**
     * Converts the raw frame to a Bitmap of the given size and compresses it to JPEG in memory.
     */
    private fun SNBFaceDetector.RawImage.toJpeg(size: SNBFaceDetector.Size): ByteArray =
        ByteArrayOutputStream().also { toBitmap(size).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }.toByteArray()

    private companion object {
        const val JPEG_QUALITY = 90
    }
}

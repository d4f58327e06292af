/*
 * Takes a camera preview picture, copies its pixels into an int array and passes them, with the
 * picture's size and a fixed tag, to the view model's face detection request. The view model's
 * result live data then sets the status text. An Uploaded result is cleared and makes the host
 * activity move to the next document. The camera launcher is a field, so it is registered while
 * the fragment is being created, before the button can launch it.
 */
package com.ixrevan.sns.prooface.presentation

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixrevan.sns.R
import com.ixrevan.sns.core.domain.SNBFaceDetector
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import kotlinx.coroutines.launch

/**
 * The face step: the device's camera gives a picture, which goes to the detection hub as a frame;
 * the screen shows what the hub found and moves on once the face is sent.
 */
internal class SNSFaceCaptureFragment : SNSBaseFragment<DetectionRequestHub>() {

    override val layoutId: Int get() = R.layout.sns_fragment_face_capture

    /**
     * The delegate creates the view model on first access and keeps it in the fragment's view
     * model store, so one instance outlives a configuration change. The factory gets the fragment,
     * the service locator and the fragment arguments.
     */
    override val viewModel: DetectionRequestHub by viewModels {
        FaceCaptureViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * TakePicturePreview returns the preview bitmap, or null when the person cancels the camera,
     * so a cancelled capture does nothing.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { picture ->
        picture?.let { onFrame(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SNSPrimaryButton>(R.id.sns_primary_button).apply {
            text = getTextResource(R.string.sns_face_action_capture)
            // The preview contract takes no input, so null is the only argument it accepts.
            setOnClickListener { takePicture.launch(null) }
        }
        val status = view.findViewById<TextView>(R.id.sns_status_comment)
        // The observer is tied to the view's lifecycle, so it is dropped when the view is
        // destroyed, while the view model and its live data remain.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            status.text = getTextResource(
                when (result) {
                    DetectionRequestHub.Result.NoFace -> R.string.sns_face_result_noFace
                    DetectionRequestHub.Result.ManyFaces -> R.string.sns_face_result_manyFaces
                    is DetectionRequestHub.Result.Failed -> R.string.sns_face_result_failed
                    is DetectionRequestHub.Result.Uploaded -> R.string.sns_face_result_uploaded
                }
            )
            if (result is DetectionRequestHub.Result.Uploaded) {
                // The result is cleared before moving on. A later observer of the same live data
                // then gets null, which the early return skips, instead of Uploaded again and a
                // second move.
                viewModel.result.value = null
                (lifecycleActivity as? SNSAppActivity)?.onMoveToNextDocument()
            }
        }
    }

    private fun onFrame(picture: Bitmap) {
        // Holds one ARGB int per pixel, filled row by row with the width as stride. A 64×48
        // preview gives 3072 ints.
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        // The request runs in a coroutine scoped to the view's lifecycle, so leaving the screen
        // cancels it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.EmitFaceDetectionRequest(SNBFaceDetector.RawImage(pixels), SNBFaceDetector.Size(picture.width, picture.height), TAG)
        }
    }

    private companion object {
        /**
         * Sent with every request. FaceCaptureTest expects it to appear in the failure log
         * message.
         */
        const val TAG = "selfie"
    }
}

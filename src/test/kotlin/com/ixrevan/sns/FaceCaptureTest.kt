/*
 * Runs the face step end to end. A Robolectric shadow replaces the platform FaceDetector and
 * reports a configured face count. The camera intent is answered with a blank 64×48 bitmap. The
 * tests then check what the StandIn stores, what the status text says and what is logged. The face
 * count is a companion var, so selfie sets it before the step starts.
 */
package com.ixrevan.sns

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.FaceDetector
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.documents.SNSInstructionsFragment
import com.ixrevan.sns.prooface.presentation.SNSFaceCaptureFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FaceCaptureTest.ShadowFaceDetector::class])
class FaceCaptureTest {

    /** The device's face detector, which has no implementation here: it reports [faces]. */
    @Implements(FaceDetector::class)
    class ShadowFaceDetector {
        /**
         * Returns the configured count and leaves the found array as it was passed.
         */
        @Implementation
        fun findFaces(bitmap: Bitmap, found: Array<FaceDetector.Face?>): Int = faces

        companion object {
            /**
             * Shared by every test in the class; each call to selfie sets it before capture.
             */
            var faces = 1
        }
    }

    private fun selfie(standIn: StandIn, faces: Int): SNSAppActivity {
        ShadowFaceDetector.faces = faces
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        activity.openStep("SELFIE")
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSFaceCaptureFragment }
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        // The fragment's TakePicturePreview launch appears as an ACTION_IMAGE_CAPTURE activity
        // started for result. The preview contract reads the bitmap from the "data" extra of the
        // reply.
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A 64×48 ARGB_8888 bitmap, which the fragment turns into 3072 pixel ints.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
        return activity
    }

    /**
     * If the status view is missing, the null text becomes the string "null", so the waiting
     * predicates can poll safely.
     */
    private fun status(activity: SNSAppActivity) = activity.findViewById<TextView>(R.id.sns_status_comment)?.text.toString()

    @Test
    fun oneFaceIsSentAndTheFlowMovesOn() = StandIn(withoutTerms).use { standIn ->
        val activity = selfie(standIn, faces = 1)
        // With one face, the upload goes through and the flow moves on to the instructions screen.
        // The StandIn then keeps the selfie with type SELFIE and marks the fourth document, the
        // selfie, as submitted.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSInstructionsFragment }
        val kept = standIn.backend.state.getAsJsonObject("selfie")
        assertEquals("SELFIE", kept["idDocSetType"].asString)
        assertEquals(true, standIn.backend.state.getAsJsonObject("applicant").getAsJsonArray("documents")[3].asJsonObject["isSubmitted"].asBoolean)
    }

    @Test
    fun noFaceOrSeveralFacesAreShownAndNothingIsSent() = StandIn(withoutTerms).use { standIn ->
        val none = selfie(standIn, faces = 0)
        waitFor { status(none).startsWith("No face found") }
        // The same StandIn is reused for a second launch, this time with two faces.
        val many = selfie(standIn, faces = 2)
        waitFor { status(many).startsWith("More than one face found") }
        // Neither capture reached the backend, so the selfie entry is still JSON null.
        assertEquals(true, standIn.backend.state["selfie"].isJsonNull)
    }

    @Test
    fun aFailedUploadIsShownAndLogged() = StandIn(withoutTerms).use { standIn ->
        standIn.admin("admin/review", """{"type":"SELFIE","answer":"Green"}""")
        val activity = selfie(standIn, faces = 1)
        waitFor { status(activity).startsWith("Your selfie could not be sent") }
        // Exactly one log entry is expected, and its message carries the tag selfie and the flow
        // basic.
        waitFor { standIn.backend.state.getAsJsonArray("logs").size() == 1 }
        val log = standIn.backend.state.getAsJsonArray("logs")[0].asJsonObject
        assertEquals("Face step error (selfie, flow basic)", log["message"].asString)
    }
}

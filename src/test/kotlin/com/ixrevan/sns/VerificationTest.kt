/*
 * Tests the email and phone verification steps against the StandIn backend. sendCode drives each
 * test from the documents list: it opens the step, types the identifier, sends it and waits for
 * the pin field. The tests then read the issued code from the backend's kept state, since
 * BackendStub strips it from its responses, and type it into the pin field. The status screen, the
 * wrong-try limit and the resend countdown are checked by advancing the main looper's clock.
 */
package com.ixrevan.sns

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.core.widget.pincode.SNSSquarePinField
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.authVerification.SNSCheckStatusFragment
import com.ixrevan.sns.presentation.screen.authVerification.SNSCheckVerificationCodeFragment
import com.ixrevan.sns.presentation.screen.documents.SNSInstructionsFragment
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VerificationTest {

    private fun sendCode(standIn: StandIn, type: String, identifier: String): SNSAppActivity {
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        // openDocument opens the step of the given type from the documents list.
        activity.openDocument(type)
        waitFor { activity.findViewById<View>(R.id.sns_identifier) != null }
        activity.findViewById<SNSFlaggedInputLayout>(R.id.sns_identifier).editText!!.setText(identifier)
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        // The pin field appears only after the code request has returned.
        waitFor { activity.findViewById<View>(R.id.sns_pin_code) != null }
        return activity
    }

    /**
     * The kept record still has the code and wrongTries, which checkCode removes from what it
     * returns.
     */
    private fun StandIn.verification(id: String): JsonObject = backend.state.getAsJsonObject("verifications").getAsJsonObject(id)
    private fun SNSAppActivity.pin() = findViewById<SNSSquarePinField>(R.id.sns_pin_code)
    private fun SNSAppActivity.screen() = supportFragmentManager.findFragmentById(R.id.sns_container)

    @Test
    fun anEmailIsVerifiedWithTheCodeTheStandInSent() = StandIn(withoutTerms).use { standIn ->
        val activity = sendCode(standIn, "EMAIL_VERIFICATION", "ann@example.com")
        // One idle pass lets the countdown text be set.
        ShadowLooper.idleMainLooper()
        val shown = texts(activity.findViewById(R.id.sns_container))
        // The minus drops the timing-dependent countdown text, which is checked on its own next:
        // 1:00 or 0:59, depending on whether a tick has passed.
        assertEquals(listOf("Check your email", "Type the code we sent to ann@example.com", "Secure identity verification"), shown - shown[2])
        assertTrue(shown[2], shown[2].matches(Regex("New code in (1:00|0:59)")))

        // The verification is ver-1 because nextId starts at 1 and nothing else has used it yet.
        activity.pin().setText(standIn.verification("ver-1")["code"].asString)
        waitFor { activity.screen() is SNSCheckStatusFragment }
        assertEquals("Your email address is verified", activity.findViewById<TextView>(R.id.sns_status_comment).text.toString())
        assertFalse(activity.findViewById<View>(R.id.sns_primary_button).isShown)
        // After one second of looper time, the status screen moves on to the instructions without
        // any click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { activity.screen() is SNSInstructionsFragment }
    }

    @Test
    fun aWrongCodeIsRefusedAndTooManyRejectThePhone() = StandIn(withoutTerms).use { standIn ->
        val activity = sendCode(standIn, "PHONE_VERIFICATION", "7911123456")
        val sent = standIn.verification("ver-1")
        // The number typed without a country code reaches the backend with the +44 prefix.
        assertEquals("+447911123456", sent["identifier"].asString)
        // BackendStub makes codeLength random digits, so this checks that the seed's length is 6.
        assertEquals(6, sent["code"].asString.length)
        // Takes 000000 unless the random code happens to be exactly that, in which case 111111 is
        // surely wrong.
        val wrong = "000000".takeUnless { it == sent["code"].asString } ?: "111111"

        activity.pin().setText(wrong)
        // A RETRY answer clears the pin field, so its emptying shows the check has returned.
        waitFor { activity.pin().text.isNullOrEmpty() }
        assertEquals("This code is not valid", activity.findViewById<TextInputLayout>(R.id.sns_otp_view).error)

        activity.pin().setText(wrong)
        waitFor { activity.pin().text.isNullOrEmpty() }
        activity.pin().setText(wrong)
        // The third wrong try reaches maxWrongTries: tries one and two give RETRY, the third gives
        // REJECTED.
        waitFor { activity.screen() is SNSCheckStatusFragment }
        assertEquals("Your phone number could not be verified", activity.findViewById<TextView>(R.id.sns_status_comment).text.toString())
        // On the rejected status the primary button leads on to the instructions screen.
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { activity.screen() is SNSInstructionsFragment }
    }

    @Test
    fun theResendCountsDownAndGivesANewCode() = StandIn(withoutTerms).use { standIn ->
        val activity = sendCode(standIn, "EMAIL_VERIFICATION", "ann@example.com")
        val resend = activity.findViewById<TextView>(R.id.sns_resend_verification_code)
        // The countdown began at 1:00, so after 15 seconds it reads 0:45, or 0:44 if a tick falls
        // at the boundary.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertTrue(resend.text.toString(), resend.text.matches(Regex("New code in 0:4[45]")))
        assertFalse(resend.isEnabled)
        // A total of 61 seconds passes the 60-second wait, so resend is enabled and its label
        // changes.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS)
        assertTrue(resend.isEnabled)
        assertEquals("Send a new code", resend.text.toString())

        resend.performClick()
        // The resend gets ver-2 from the shared counter; waiting for the view model to hold it
        // ensures that the pin is checked against the new code.
        waitFor { (activity.screen() as SNSCheckVerificationCodeFragment).viewModel.codeResponse.id == "ver-2" }
        activity.pin().setText(standIn.verification("ver-2")["code"].asString)
        waitFor { activity.screen() is SNSCheckStatusFragment }
        // The backend's kept state, not only the screen, must show the new verification as
        // VERIFIED.
        assertEquals("VERIFIED", standIn.verification("ver-2")["status"].asString)
    }
}

/*
 * Launches the SDK activity against a StandIn. Each test first marks documents as submitted or
 * under review in the StandIn state, or posts reviews through its admin endpoint. It then checks
 * which adapter the documents list gets, each row's state tag, texts and icons, and what a tap
 * opens. Customization is a global on SNSMobileSDK, so it is reset after every test.
 */
package com.ixrevan.sns

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.SNSStepView
import com.ixrevan.sns.presentation.adapters.documents.SNSReviewedDocumentsAdapter
import com.ixrevan.sns.presentation.adapters.documents.SNSReviewingDocumentsAdapter
import com.ixrevan.sns.presentation.adapters.documents.SNSSubmittingDocumentsAdapter
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.authVerification.SNSEmailVerificationFragment
import com.ixrevan.sns.presentation.screen.documents.SNSInstructionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    @After
    fun clearCustomization() {
        // The customization is shared by every test in the process, so a leftover value would
        // change the rows of the next test.
        SNSMobileSDK.customization = null
    }

    /**
     * Marks every document whose type exactly equals one of the given names; a name that matches
     * no document changes nothing. reviewing defaults to false, which means submitted but not yet
     * under review.
     */
    private fun StandIn.submit(vararg types: String, reviewing: Boolean = false) = backend.state
        .getAsJsonObject("applicant").getAsJsonArray("documents").map { it.asJsonObject }
        .filter { it["type"].asString in types }
        .forEach {
            it.addProperty("isSubmitted", true)
            it.addProperty("isReviewing", reviewing)
        }

    /**
     * The list is filled asynchronously, so this waits until its adapter is set before returning
     * the activity and the list.
     */
    private fun documents(standIn: StandIn): Pair<SNSAppActivity, RecyclerView> {
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        return activity to activity.findViewById(R.id.sns_list)
    }

    /**
     * Rows expose their SNSStepState through a view tag, which the tests read instead of the
     * icons.
     */
    private fun state(row: View) = row.getTag(R.id.sns_step_state)

    @Test
    fun submittingListShowsEachStateAndATapOpensTheStep() = StandIn(withoutTerms).use { standIn ->
        SNSMobileSDK.customization = SNSMobileSDK.Customization { it.contentDescription = "themed" }
        // Only the questionnaire is marked submitted, so only the first row should be PENDING and
        // the other three INIT.
        standIn.submit("QUESTIONNAIRE")
        val (activity, list) = documents(standIn)

        assertTrue(list.adapter is SNSSubmittingDocumentsAdapter)
        val rows = rows(list)
        // The four rows are, in order, Questionnaire, Phone number, Email and Selfie, as the text
        // checks below show.
        assertEquals(listOf(SNSStepState.PENDING, SNSStepState.INIT, SNSStepState.INIT, SNSStepState.INIT), rows.map(::state))
        assertEquals(listOf("Questionnaire", "Submitted"), texts(rows[0]))
        assertEquals(listOf("Phone number", "Not submitted"), texts(rows[1]))
        // The customization applies to each row: every row gets the themed content description and
        // has a start icon.
        assertTrue(rows.all { it.contentDescription == "themed" && (it as SNSStepView).iconStart != null })

        // Tapping an unsubmitted row opens its step. The container must then hold
        // SNSEmailVerificationFragment.
        rows[1].performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSEmailVerificationFragment }
    }

    @Test
    fun allSentDocumentsAreUnderReview() = StandIn(withoutTerms).use { standIn ->
        standIn.submit("QUESTIONNAIRE", "PHONE_VERIFICATION", "EMAIL_VERIFICATION", "SELFIE", reviewing = true)
        val (_, list) = documents(standIn)

        assertTrue(list.adapter is SNSReviewingDocumentsAdapter)
        // When all four documents are under review, the reviewing adapter is used and every row is
        // PENDING.
        assertEquals(List(4) { SNSStepState.PENDING }, rows(list).map(::state))
        assertEquals(listOf("Selfie", "Under review"), texts(rows(list)[3]))
    }

    @Test
    fun aReviewAmongPendingOnesShowsTheReviewedListAndARedOneReopensItsStep() = StandIn(withoutTerms).use { standIn ->
        standIn.submit("QUESTIONNAIRE", "PHONE_VERIFICATION", "EMAIL_VERIFICATION", "SELFIE", reviewing = true)
        listOf("QUESTIONNAIRE", "PHONE_VERIFICATION").forEach {
            // Each Green answer approves one document, and the admin call must return HTTP 200.
            assertEquals(200, standIn.admin("admin/review", """{"type":"$it","answer":"Green"}"""))
        }
        // The trailing newline of the moderation comment does not appear in the row, which shows
        // "Your face is not seen".
        standIn.admin("admin/review", """{"type":"SELFIE","answer":"Red","moderationComment":"Your face is not seen\n"}""")
        val (activity, list) = documents(standIn)

        assertTrue(list.adapter is SNSReviewedDocumentsAdapter)
        val rows = rows(list)
        // Two approved, one still pending and one Red review: this mix makes the list use the
        // reviewed adapter.
        assertEquals(listOf(SNSStepState.APPROVED, SNSStepState.APPROVED, SNSStepState.PENDING, SNSStepState.REJECTED), rows.map(::state))
        // An approved row shows only its title and, as checked next, has no end icon. The rejected
        // row shows the comment and has an end icon.
        assertEquals(listOf("Questionnaire"), texts(rows[0]))
        assertEquals(listOf("Email", "Submitted"), texts(rows[2]))
        assertNull((rows[0] as SNSStepView).iconEnd)
        assertEquals(listOf("Selfie", "Your face is not seen"), texts(rows[3]))
        assertNotNull((rows[3] as SNSStepView).iconEnd)

        // After both taps, the test expects the instructions screen on top and exactly one back
        // stack entry.
        rows[0].performClick()
        rows[3].performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSInstructionsFragment }
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }
}

/*
 * Tests the terms and instructions screens. The first two tests run the SDK against the StandIn
 * backend: the full seed opens on the terms, accepting them shows the documents, and Back on the
 * terms finishes the activity; without terms, the selfie step shows its instructions before the
 * face capture. The third test builds SNSIntroHelper directly from a hand-set global dictionary to
 * check how keys are resolved, then clears the dictionary.
 */
package com.ixrevan.sns

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import com.ixrevan.sns.core.widget.SNSH1TextView
import com.ixrevan.sns.core.widget.SNSIntroItemView
import com.ixrevan.sns.core.widget.SNSIntroLivenessItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView
import com.ixrevan.sns.presentation.screen.documents.SNSInstructionsFragment
import com.ixrevan.sns.prooface.presentation.SNSFaceCaptureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan

@RunWith(RobolectricTestRunner::class)
class TermsAndInstructionsTest {

    @Test
    fun termsShowFirstAcceptRevealsTheDocumentsAndBackCloses() = StandIn().use { standIn ->
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<TextView>(R.id.sns_text) != null }
        // The cast requires styled text; single() below fails unless exactly one StyleSpan covers
        // the first five characters.
        val terms = activity.findViewById<TextView>(R.id.sns_text).text as Spanned
        assertTrue(terms.startsWith("Terms of use"))
        assertEquals(Typeface.BOLD, terms.getSpans(0, 5, StyleSpan::class.java).single().style)

        // The primary button accepts the terms; the documents list appearing while the activity
        // stays open shows the flow went on.
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        assertFalse(activity.isFinishing)

        // A second launch on the same server builds a new activity from the next started intent;
        // Back on its terms screen must finish it.
        val second = launchSdk(standIn.baseUrl).get()
        waitFor { second.findViewById<TextView>(R.id.sns_text) != null }
        second.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun instructionsShowBeforeTheStepAndContinueOpensIt() = StandIn(withoutTerms).use { standIn ->
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        // For SELFIE the instructions fragment fills the container before the capture screen.
        activity.openDocument("SELFIE")
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSInstructionsFragment }

        val content = texts(activity.findViewById(R.id.sns_container))
        // Order: title, subtitle, the Do header and its text, the Don't header and its text, then
        // the button.
        assertEquals(listOf("A selfie for your basic check", "We match it with you, nobody else.", "Do", "Face the camera in good light",
            "Don't", "Wear sunglasses or a hat", "Continue"), content)
        // Continue replaces the instructions with the face capture fragment in the same container.
        activity.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.sns_container) is SNSFaceCaptureFragment }
    }

    @Test
    fun instructionContentComesInOrderFromTheStepTheDefaultsAndTheType() {
        val context = RuntimeEnvironment.getApplication()
        // Keys follow sns_step_<2nd arg>_<3rd arg>_instructions_<field>, with an optional ::<4th
        // arg> suffix; "defaults" in the step position supplies fallbacks.
        SNSMobileSDK.dictionary = mapOf(
            "sns_step_S_data_instructions_title" to "Title",
            "sns_step_S_data_instructions_title::T" to "Typed title",
            "sns_step_defaults_data_instructions_subtitle" to "Default subtitle",
            "sns_step_S_data_instructions_header" to "Single",
            "sns_step_S_data_instructions_image" to "intro/do",
            "sns_step_R_data_instructions_title" to "R",
            "sns_step_R_data_instructions_header" to "Hidden by the do item",
            "sns_step_R_data_instructions_doHeader" to "Do",
            "sns_step_R_data_instructions_doImage" to "intro/do",
            "sns_step_R_data_instructions_dontHeader" to "Don't",
        )
        // With "T", the title resolves to the ::T key, the subtitle falls back to the defaults
        // key, and header plus image make one liveness item.
        val typed = SNSIntroHelper(context, "S", "data", "T").content
        assertEquals(listOf(SNSH1TextView::class, SNSSubtitle2TextView::class, SNSIntroLivenessItemView::class), typed.map { it::class })
        assertEquals("Typed title", (typed[0] as TextView).text.toString())
        assertEquals("Default subtitle", (typed[1] as TextView).text.toString())
        assertEquals("Single", (typed[2] as SNSIntroItemView).title.toString())
        // The icon is set because the step has an image key.
        assertNotNull((typed[2] as SNSIntroItemView).iconStart)
        // Without a type, the untyped title key is used.
        assertEquals("Title", (SNSIntroHelper(context, "S", "data", null).content[0] as TextView).text.toString())
        // No button key is in this dictionary, yet the text is "Continue", so a default applies
        // when the key is missing.
        assertEquals("Continue", SNSIntroHelper(context, "S", "data", null).buttonText.toString())

        // drop(2) skips the title and the defaults subtitle; the single header is not shown once
        // do and don't items exist, and the don't item appears even without an image.
        val doDont = SNSIntroHelper(context, "R", "data", null).content.drop(2)
        assertEquals(listOf("Do", "Don't"), doDont.map { (it as SNSIntroItemView).title.toString() })
        assertEquals(listOf(SNSStepState.APPROVED, SNSStepState.REJECTED), doDont.map { it.getTag(R.id.sns_step_state) })

        // Only the defaults subtitle matches this step, and that alone does not count as
        // resources.
        assertFalse(SNSIntroHelper(context, "OTHER", "data", null).hasResources())
        // The dictionary is global, so it is reset to keep these keys out of later tests.
        SNSMobileSDK.dictionary = emptyMap()
    }
}

package com.ixrevan.sns

import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.presentation.adapters.documents.SNSRequireDocumentsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startLoadsTheFlowAndShowsTheApplicantsDocuments() = StandIn(withoutTerms).use { standIn ->
        val activity = launchSdk(standIn.baseUrl).get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }

        val list = activity.findViewById<RecyclerView>(R.id.sns_list)
        assertTrue(list.adapter is SNSRequireDocumentsAdapter)
        assertEquals("Germany", SNSMobileSDK.dictionary["sns_country_DE"])
        assertEquals(
            listOf("Questionnaire", "Answer a few questions", "Phone number", "Confirm your phone number",
                "Email", "Confirm your email address", "Selfie", "Take a picture of your face", "Start"),
            texts(activity.findViewById(R.id.sns_container))
        )
        assertEquals(List(4) { SNSStepState.INIT }, rows(list).map { it.getTag(R.id.sns_step_state) })
    }
}

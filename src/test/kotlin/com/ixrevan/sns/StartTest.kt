/*
 * Tests how the SDK starts against the StandIn backend. The first test serves a seed without the
 * terms text and with the start label overridden. It launches the SDK, waits for the documents
 * list and checks the dictionary, the visible texts in order and each row's step state. The second
 * test uses no server: it reads the same seed with Gson into a RemoteConfig, converts it and
 * checks the derived maps and a Parcel round trip.
 */
package com.ixrevan.sns

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.documentsByCountries
import com.ixrevan.sns.core.data.model.getCountries
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.data.model.remote.RemoteConfig
import com.ixrevan.sns.core.data.model.remote.toConfig
import com.ixrevan.sns.core.domain.CountryResultData
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.presentation.adapters.documents.SNSRequireDocumentsAdapter
import com.ixrevan.sns.presentation.screen.questionnary.CountriesData
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startLoadsTheFlowAndShowsTheApplicantsDocuments() = StandIn {
        // Removing sns_tos_text makes the flow open on the documents screen rather than the terms;
        // StandIn applies this lambda to the seed before the BackendStub is built.
        withoutTerms()
        // The last expected text below is "Begin", so the assertion checks that the button label
        // comes from this served dictionary key.
        getAsJsonObject("flows").getAsJsonObject("basic").getAsJsonObject("sdkDict").addProperty("sns_action_start", "Begin")
    }.use { standIn ->
        val activity = launchSdk(standIn.baseUrl).get()
        // waitFor pumps the main looper until the adapter is set, since the flow and applicant
        // arrive over HTTP; it fails after ten seconds.
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }

        val list = activity.findViewById<RecyclerView>(R.id.sns_list)
        assertTrue(list.adapter is SNSRequireDocumentsAdapter)
        assertEquals("Germany", SNSMobileSDK.dictionary["sns_country_DE"])
        // texts skips hidden views and empty TextViews, so this is only the visible text in
        // view-tree order: four title and subtitle pairs, then the button.
        assertEquals(
            listOf("Questionnaire", "Answer a few questions", "Phone number", "Confirm your phone number",
                "Email", "Confirm your email address", "Selfie", "Take a picture of your face", "Begin"),
            texts(activity.findViewById(R.id.sns_container))
        )
        // rows lays the list out at 1000 by 4000 so that all four rows are bound before their
        // step-state tags are read.
        assertEquals(List(4) { SNSStepState.INIT }, rows(list).map { it.getTag(R.id.sns_step_state) })
    }

    @Test
    fun theFlowConfigResolvesAndSurvivesAParcel() {
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
        val config = Gson().fromJson(seed.getAsJsonObject("flows")["basic"], RemoteConfig::class.java).toConfig()

        assertEquals(Mask("44", listOf("#### ######")), config.phoneCountryCodeWithMasks!!["GB"])
        assertEquals(setOf("GB", "DE", "FR", "US"), config.getCountries()!!.keys)
        // US is among the countries but has no documents, so the two key sets differ by exactly
        // US.
        assertEquals(setOf("GB", "DE", "FR"), config.documentsByCountries(Gson())!!.keys)
        assertEquals("{\"theme\":\"light\"}", config.uiConfJson)
        val data = CountriesData(config, CountryResultData(config.getCountries(), "GB"))
        // assertEquals relies on CountriesData's equals, so any field that is lost in the parcel
        // makes the two objects differ.
        assertEquals(data, roundTrip(data, CountriesData.CREATOR))
    }
}

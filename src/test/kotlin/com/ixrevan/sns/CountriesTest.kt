/*
 * Runs the countries use case against a StandIn built with a lambda that edits a JSON object
 * before the call. It then checks the map of offered countries and the preselected key.
 */
package com.ixrevan.sns

import com.google.gson.JsonObject
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.CountryResultData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountriesTest {

    /**
     * use closes the StandIn once the blocking call returns. The flow name basic matches the
     * flows.basic object that the flow helper edits.
     */
    private fun countries(change: JsonObject.() -> Unit = {}): CountryResultData = StandIn(change).use {
        runBlocking { CountriesUseCase(ServiceLocator(it.baseUrl, TOKEN, "basic")).run(Unit) }
    }

    private val JsonObject.flow get() = getAsJsonObject("flows").getAsJsonObject("basic")
    private val JsonObject.info get() = getAsJsonObject("applicant").getAsJsonObject("info")

    @Test
    fun countriesWithDocumentsAndTheApplicantsCountry() {
        val all = mapOf("GB" to "United Kingdom", "DE" to "Germany", "FR" to "France", "US" to "United States")
        // With documentsByCountries present, only three of the four countries are offered and US
        // is left out. Without that key, all four are offered, and GB stays preselected as the
        // applicant's country.
        assertEquals(CountryResultData(all - "US", "GB"), countries())
        assertEquals(CountryResultData(all, "GB"), countries { flow.remove("documentsByCountries") })
    }

    @Test
    fun withoutTheApplicantsCountryTheGeoIpOneIsPreselectedWhenListed() {
        // Without the applicant's country, the geo-IP country DE is preselected. A geo-IP or
        // applicant country that is not offered, such as US here, gives null.
        assertEquals("DE", countries { info.remove("country") }.currentCountryKey)
        assertEquals(null, countries {
            info.remove("country")
            getAsJsonObject("clientIntegrationSettings").addProperty("geoIpCountry", "US")
        }.currentCountryKey)
        assertEquals(null, countries { info.addProperty("country", "US") }.currentCountryKey)
    }
}

/*
 * Builds the countries an applicant may choose from the flow's config, plus a preselected country
 * taken from the applicant record or, failing that, from integration settings.
 */
package com.ixrevan.sns.core.domain

import com.google.gson.Gson
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.getCountries
import com.ixrevan.sns.core.data.model.documentsByCountries
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.domain.base.BaseDirectUseCase

/**
 * Domain. UseCase - getting applicant countries
 */
class CountriesUseCase(
    val commonRepository: CommonRepository,
    private val gson: Gson,
    private val flowName: String?
) : BaseDirectUseCase<CountryResultData, Unit>() {

    constructor(serviceLocator: ServiceLocator) : this(
        serviceLocator.commonRepository,
        serviceLocator.gson,
        serviceLocator.flowName
    )

    override suspend fun run(params: Unit): CountryResultData {
        val config = commonRepository.getConfig(flowName)
        val docCountries = config.documentsByCountries(gson)

        // A country is kept only if the document map lists it; a null or empty document map keeps
        // every country.
        val countries = config.getCountries()
            ?.filterKeys { docCountries.isNullOrEmpty() || docCountries.containsKey(it) }

        val applicant = commonRepository.getApplicantById(config.applicantId)
        // The applicant's own country wins; settings are read only when it is absent, and a
        // non-string geo-IP value gives null.
        val country = applicant.info?.country ?: run {
            val settings = commonRepository.getClientIntegrationSettings()

            settings?.get("geoIpCountry") as? String
        }

        // The preselection becomes null unless it is among the offered countries, so a geo-IP
        // country missing from the config is not preselected.
        val actualCountry = country?.takeIf { it in (countries?.keys ?: emptySet()) }

        return CountryResultData(countries, actualCountry)
    }
}

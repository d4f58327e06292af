package com.ixrevan.sns.core

import com.google.gson.Gson
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.applicant.ApplicantService
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.common.CommonService
import com.ixrevan.sns.core.data.source.common.RealCommonRepository
import com.ixrevan.sns.core.data.source.log.LogRepository
import com.ixrevan.sns.core.data.source.log.LogService
import com.ixrevan.sns.core.data.source.log.RealLogRepository
import com.ixrevan.sns.core.domain.FaceDetectorFactory
import com.ixrevan.sns.core.domain.SNBFaceDetector
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK session: who is verified ([flowName]) on which flow.
 */
class Session(val flowName: String?)

/**
 * Gives the access token that every backend call carries.
 */
class TokenProvider(private val accessToken: String) {
    fun getToken(): String = accessToken
}

/**
 * The settings the host launched the SDK with.
 */
class SettingsRepository(val baseUrl: String)

/**
 * SDK-wide dependency holder, built once per launch from the backend's base URL, the access token
 * and the flow name.
 */
class ServiceLocator(baseUrl: String, accessToken: String, flowName: String?) {
    val gson = Gson()
    val session = Session(flowName)
    val tokenProvider = TokenProvider(accessToken)
    val settingsRepository = SettingsRepository(baseUrl)
    val flowName: String? get() = session.flowName

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, tokenProvider.getToken()).build())
        }
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val commonRepository: CommonRepository = RealCommonRepository(retrofit.create(CommonService::class.java), session)
    val applicantRepository = ApplicantRepository(retrofit.create(ApplicantService::class.java))
    val logRepository: LogRepository = RealLogRepository(retrofit.create(LogService::class.java))
    val faceDetector: SNBFaceDetector = FaceDetectorFactory().provideDetector()

    companion object {
        const val TOKEN_HEADER = "X-Access-Token"
    }
}

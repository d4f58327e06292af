/*
 * Checks how failures turn into the SDK state and reach the host's error handler. One test runs
 * end to end with a wrong token. The other runs each exception through a throwing use case and
 * through onWrapException. The error handler is a global on SNSMobileSDK, so it is cleared after
 * every test.
 */
package com.ixrevan.sns

import android.widget.TextView
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.SNSApplicantNotFoundException
import com.ixrevan.sns.core.data.model.SNSConfigNotFoundException
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.domain.base.BaseUseCase
import com.ixrevan.sns.core.domain.base.onWrapException
import com.ixrevan.sns.core.domain.model.Either
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorsTest {

    /**
     * Collects, in order, every exception the host handler receives.
     */
    private val received = mutableListOf<SNSException>()

    @After
    fun clearHandler() {
        SNSMobileSDK.errorHandler = null
    }

    @Test
    fun aWrongTokenSetsUnauthorizedCallsTheHostAndShowsTheError() = StandIn(withoutTerms).use { standIn ->
        SNSMobileSDK.errorHandler = SNSMobileSDK.ErrorHandler { received += it }
        // With the token "wrong", the StandIn is expected to answer 401, which the last assertion
        // reads from the Api exception.
        val activity = launchSdk(standIn.baseUrl, token = "wrong").get()
        waitFor { activity.findViewById<TextView>(R.id.sns_error_text).isShown }

        assertEquals("Unauthorized", activity.findViewById<TextView>(R.id.sns_error_text).text.toString())
        // Unauthorized is compared by identity, as a single instance.
        assertSame(SNSSDKState.Failed.Unauthorized, activity.serviceLocator.commonRepository.sdkState)
        assertEquals(401, (received.single() as SNSException.Api).code)
    }

    @Test
    fun failuresMapToTheSdkStateInUseCasesAndRepositoryCallers() {
        // Pairs each exception with the state class it must produce. An Api 401 gives
        // Unauthorized, and any other Api code, such as 500, gives Unknown.
        val cases = listOf(
            SNSException.Api(401, "no") to SNSSDKState.Failed.Unauthorized::class,
            SNSException.Api(500, "down") to SNSSDKState.Failed.Unknown::class,
            SNSException.Unknown(null) to SNSSDKState.Failed.Unknown::class,
            SNSException.Network(IOException()) to SNSSDKState.Failed.NetworkError::class,
            SNSApplicantNotFoundException("none") to SNSSDKState.Failed.ApplicantNotFound::class,
            SNSConfigNotFoundException("none") to SNSSDKState.Failed.InitialLoadingFailed::class,
        )
        // The handler records the exception and then throws. The assertions below still pass,
        // showing that a failing host handler does not stop the state from being set.
        SNSMobileSDK.errorHandler = SNSMobileSDK.ErrorHandler {
            received += it
            throw IllegalStateException("a failing host handler is only logged")
        }
        cases.forEach { (exception, state) ->
            val repository = ServiceLocator("http://127.0.0.1:1/", TOKEN, "basic").commonRepository
            val useCase = object : BaseUseCase<Unit, Unit>(repository) {
                override suspend fun run(params: Unit): Either<Exception, Unit> = throw exception
            }
            // Invoking the use case catches the thrown exception, returns it as Either.Left and
            // sets the repository's sdkState.
            assertEquals(Either.Left(exception), runBlocking { useCase(Unit) })
            assertTrue(state.isInstance(repository.sdkState))

            val other = ServiceLocator("http://127.0.0.1:1/", TOKEN, "basic").commonRepository
            // onWrapException returns the same exception object it was given and sets the state on
            // its own repository.
            assertSame(exception, other.onWrapException(exception))
            assertTrue(state.isInstance(other.sdkState))
        }
        // Only the first four cases reach the host handler, each twice (once from the use case and
        // once from onWrapException), giving 8 entries. The two not-found exceptions change the
        // state without being passed on.
        assertEquals(cases.take(4).flatMap { listOf(it.first, it.first) }, received)

        val untouched = ServiceLocator("http://127.0.0.1:1/", TOKEN, "basic").commonRepository
        // An exception that is not in the table leaves sdkState null.
        untouched.onWrapException(IllegalArgumentException())
        assertEquals(null, untouched.sdkState)
    }
}

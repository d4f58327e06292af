package com.ixrevan.sns.core.data.source

import com.google.gson.JsonParser
import com.ixrevan.sns.core.data.model.SNSException
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Runs a backend call and turns its failure into the SDK's exceptions: an HTTP error into
 * SNSException.Api with the backend's description (or [notFound] for a 404 when given), an I/O
 * failure into SNSException.Network, anything else into SNSException.Unknown.
 */
internal suspend fun <T> apiCall(notFound: (() -> Exception)? = null, call: suspend () -> T): T = try {
    call()
} catch (e: Exception) {
    throw when (e) {
        is CancellationException, is SNSException -> e
        is HttpException -> if (e.code() == 404 && notFound != null) notFound() else SNSException.Api(e.code(), e.description(), e)
        is IOException -> SNSException.Network(e)
        else -> SNSException.Unknown(e)
    }
}

private fun HttpException.description(): String = response()?.errorBody()?.string()
    ?.let { body -> runCatching { JsonParser.parseString(body).asJsonObject["description"].asString }.getOrNull() }
    ?: message()

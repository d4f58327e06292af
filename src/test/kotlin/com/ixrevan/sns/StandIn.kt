package com.ixrevan.sns

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendStub

const val TOKEN = "applicant-1-token"

/** The backend stand-in from stubs/, started on a free port for one test. */
class StandIn(configure: JsonObject.() -> Unit = {}) : AutoCloseable {
    private val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject.apply(configure)
    val backend = BackendStub(seed)
    private val server: HttpServer = backend.start(0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    fun admin(path: String, body: String) = (URL(baseUrl + path).openConnection() as java.net.HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        responseCode
    }

    override fun close() = server.stop(0)
}

/** A seed without the terms text, for tests that start on the documents screen. */
val withoutTerms: JsonObject.() -> Unit = {
    getAsJsonObject("flows").getAsJsonObject("basic").getAsJsonObject("sdkDict").remove("sns_tos_text")
}

/** Starts the SDK as a host app does, and gives its activity once started. */
fun launchSdk(baseUrl: String, token: String = TOKEN): ActivityController<SNSAppActivity> {
    val app = RuntimeEnvironment.getApplication()
    SNSMobileSDK.launch(app, baseUrl, token, "basic")
    return Robolectric.buildActivity(SNSAppActivity::class.java, shadowOf(app).nextStartedActivity).setup()
}

/** Runs the main looper until [condition] holds, while the backend calls complete. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}

/** The rows of a list, laid out. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    return list.children.toList()
}

/** The texts of the shown text views under [view], in order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
    else -> emptyList()
}

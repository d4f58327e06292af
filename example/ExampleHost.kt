/*
 * Example host app: under Robolectric (the Android host here) it launches the SDK against a
 * running backend stand-in and prints what the SDK shows. Settings: -Dsns.baseUrl (default
 * http://127.0.0.1:8080/), -Dsns.token, -Dsns.flow. See the README.
 */
package example

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun launchTheSdk() {
        val app = RuntimeEnvironment.getApplication()
        // Set before launch, so it is in place for any error the SDK reports.
        SNSMobileSDK.errorHandler = SNSMobileSDK.ErrorHandler { println("Host: the SDK reports $it") }
        // Without system properties, the defaults point at a local backend on port 8080.
        SNSMobileSDK.launch(
            app,
            System.getProperty("sns.baseUrl") ?: "http://127.0.0.1:8080/",
            System.getProperty("sns.token") ?: "applicant-1-token",
            System.getProperty("sns.flow") ?: "basic",
        )
        // Under Robolectric, launch only records the intent; it is taken back here, and the
        // activity is built and set up from it.
        val activity = Robolectric.buildActivity(SNSAppActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val screen = activity.findViewById<View>(R.id.sns_container)
        val error = activity.findViewById<TextView>(R.id.sns_error_text)
        // Waits for the error text, the documents list or the terms text; findViewById stays null
        // until the screen adds that view.
        settle { error.isShown || activity.findViewById<View>(R.id.sns_list) != null || activity.findViewById<View>(R.id.sns_text) != null }
        // When the terms screen comes first, its primary button leads on to the documents list.
        if (activity.findViewById<View>(R.id.sns_text) != null) {
            println("Terms screen:\n" + show(screen).joinToString("\n"))
            activity.findViewById<View>(R.id.sns_primary_button).performClick()
            settle { activity.findViewById<View>(R.id.sns_list) != null }
        }
        if (error.isShown) println("Error shown: ${error.text}")
        println("Documents screen:\n" + show(screen).joinToString("\n"))
    }

    /**
     * Drains the main looper every 20 ms until the condition holds or 10 seconds pass, then once
     * more; a timeout does not fail the test.
     */
    private fun settle(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Collects visible texts depth first, measuring and laying out each group at 1080 px wide
     * before reading it. A group tagged with sns_step_state becomes one line, such as "[state] A /
     * B".
     */
    private fun show(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, 1080, view.measuredHeight)
            val state = view.getTag(R.id.sns_step_state)?.let { "[$it] " }.orEmpty()
            view.children.flatMap { show(it) }.toList().let { if (state.isEmpty()) it else listOf(state + it.joinToString(" / ")) }
        }
        else -> emptyList()
    }
}

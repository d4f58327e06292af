/*
 * Fills in the questionnaire screen through its views, against a StandIn whose questionnaire gives
 * 18 rows. It then checks what the StandIn stores after submit. The tests cover conditions,
 * required errors, formatted input, saved answers under another locale, state restore, and file
 * upload and delete. The country picker is a global on SNSMobileSDK, so it is reset to the default
 * after every test.
 */
package com.ixrevan.sns

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSDefaultCountryPicker
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.authVerification.SNSEmailVerificationFragment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class QuestionnaireTest {

    @After
    fun defaultPicker() {
        // The picker is shared by every test in the process, so the replacement picker must not
        // carry over.
        SNSMobileSDK.countryPicker = SNSDefaultCountryPicker()
    }

    /**
     * Waits for the documents list, opens the questionnaire step, then waits until its content has
     * rows.
     */
    private fun open(controller: ActivityController<SNSAppActivity>): LinearLayout {
        val activity = controller.get()
        waitFor { activity.findViewById<RecyclerView>(R.id.sns_list)?.adapter != null }
        activity.openStep("QUESTIONNAIRE")
        waitFor { (activity.findViewById<LinearLayout>(R.id.sns_content)?.childCount ?: 0) > 0 }
        return activity.findViewById(R.id.sns_content)
    }

    private fun LinearLayout.row(index: Int): View = getChildAt(index)
    /**
     * Finds the TextInputLayout with the given id in a row and returns its edit text. Rows of
     * other kinds pass their own id.
     */
    private fun LinearLayout.input(index: Int, id: Int = R.id.sns_data_text) = row(index).findViewById<TextInputLayout>(id).editText!!
    /**
     * Reads one section of the first questionnaire in the answers that the StandIn stored on
     * submit.
     */
    private fun StandIn.answers(section: String): JsonObject = backend.state.getAsJsonObject("answers")
        .getAsJsonArray("questionnaires")[0].asJsonObject.getAsJsonObject("sections").getAsJsonObject(section)
    private fun JsonObject.value(item: String) = getAsJsonObject(item)["value"].asString

    @Test
    fun answersConditionsRequiredFieldsAndSubmit() = StandIn(withoutTerms).use { standIn ->
        SNSMobileSDK.countryPicker = object : SNSCountryPicker {
            override fun pickCountry(context: android.content.Context, countries: List<SNSCountryPicker.CountryItem>, callback: SNSCountryPicker.SNSCountryPickerCallBack) =
                callback.onItemSelected(countries.first { it.code == "FR" })
        }
        val controller = launchSdk(standIn.baseUrl)
        val content = open(controller)
        // The served questionnaire gives 18 rows. The work row starts hidden because employed has
        // no answer yet.
        assertEquals(18, content.childCount)
        assertFalse("work is shown once employed", content.row(8).isVisible)

        content.input(1).setText("Ann Lee")
        content.input(2, R.id.sns_data_textarea).setText("Likes *maps*")
        content.input(3, R.id.sns_phone).setText("7911123456")
        // The phone field formats the typed digits as "+44 7911 123456", and it is stored later as
        // "+447911123456".
        assertEquals("+44 7911 123456", content.input(3, R.id.sns_phone).text.toString())
        val birth = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("1990-03-05")!!
        // The date is typed in the default locale's date format and stored as "1990-03-05".
        content.input(4, R.id.sns_data_date).setText(DateFormat.getDateInstance().format(birth))
        content.input(6, R.id.sns_data_country).performClick()
        assertEquals("France", content.input(6, R.id.sns_data_country).text.toString())
        // The first child of the boolean group is stored as "true". Choosing it shows the work
        // row.
        content.row(7).findViewById<ViewGroup>(R.id.sns_data_bool).getChildAt(0).performClick()
        assertTrue(content.row(8).isVisible)
        assertFalse(content.row(14).isVisible)
        // Picking Music satisfies the club row's condition, which accepts music or sport.
        content.row(13).findViewById<ViewGroup>(R.id.sns_checkbox_multiselect).children.first { (it as CheckBox).text == "Music" }.performClick()
        assertTrue("club is shown for music or sport", content.row(14).isVisible)
        content.row(10).findViewById<ViewGroup>(R.id.sns_radiogroup).children.first { (it as RadioButton).text == "IT" }.performClick()
        (content.input(11, R.id.sns_data_select_dropdown) as AutoCompleteTextView).run { onItemClickListener.onItemClick(null, this, 1, 1) }

        // The first submit fails because the employer row is required and empty. Nothing is stored
        // yet.
        content.rootView.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { true }
        assertEquals("This field is required", content.row(9).findViewById<TextInputLayout>(R.id.sns_data_text).error)
        assertTrue(standIn.backend.state["answers"].isJsonNull)

        // With the employer filled in, submit goes through and the flow opens the email
        // verification step.
        content.input(9).setText("Acme")
        content.rootView.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { controller.get().supportFragmentManager.findFragmentById(R.id.sns_container) is SNSEmailVerificationFragment }

        val personal = standIn.answers("personal")
        assertEquals(listOf("Ann Lee", "Likes *maps*", "+447911123456", "1990-03-05", "FR", "true"),
            listOf("name", "about", "phone", "birthDate", "residence", "employed").map { personal.value(it) })
        assertEquals("Acme", standIn.answers("work").value("employer"))
        assertEquals("it", standIn.answers("work").getAsJsonObject("sector")["values"].asJsonArray[0].asString)
        // The second dropdown option, at position 1, is stored as "large".
        assertEquals("large", standIn.answers("work").value("size"))
        assertEquals("music", standIn.answers("extra").getAsJsonObject("hobbies")["values"].asJsonArray[0].asString)
    }

    @Test
    fun savedAnswersAreShownAndSubmittedAsTheyWere() = StandIn(withoutTerms).use { standIn ->
        standIn.backend.state.add("answers", JsonParser.parseString("""{"id": "applicant-1", "questionnaires": [{"id": "profile", "sections": {
            "personal": {"name": {"value": "Ann Lee"}, "birthDate": {"value": "1990-03-05"}, "callTime": {"value": "2020-01-01"}, "employed": {"value": "true"}},
            "work": {"employer": {"value": "Acme"}, "sector": {"values": ["it"]}, "size": {"value": "small"}}}}]}"""))
        // Under the Arabic locale, the typed date-time uses that locale's format, but the stored
        // value must still use Latin digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        val controller = launchSdk(standIn.baseUrl)
        val content = open(controller)
        // The saved size "small" is shown by its label, "Up to 50".
        assertEquals("Up to 50", content.input(11, R.id.sns_data_select_dropdown).text.toString())
        assertEquals("a saved time of another shape is shown empty", "", content.input(5, R.id.sns_data_datetime).text.toString())
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2020-01-02 10:30")!!
        content.input(5, R.id.sns_data_datetime).setText(DateFormat.getDateTimeInstance().format(time))

        content.rootView.findViewById<View>(R.id.sns_primary_button).performClick()
        waitFor { controller.get().supportFragmentManager.findFragmentById(R.id.sns_container) is SNSEmailVerificationFragment }
        // A saved answer that was not touched is submitted unchanged.
        assertEquals("small", standIn.answers("work").value("size"))
        assertEquals("Latin digits under an Arabic locale", "2020-01-02T10:30", standIn.answers("personal").value("callTime"))
    }

    @Test
    fun answersSurviveTheScreenBeingRebuiltFromItsSavedState() = StandIn(withoutTerms).use { standIn ->
        val controller = launchSdk(standIn.baseUrl)
        open(controller).input(1).setText("Ann Lee")
        val saved = Bundle()
        // The activity is saved and destroyed, then rebuilt from the same intent and bundle. The
        // typed name must come back from the saved state.
        controller.saveInstanceState(saved).pause().stop().destroy()

        val restored = Robolectric.buildActivity(SNSAppActivity::class.java, controller.intent).setup(saved).get()
        waitFor { (restored.findViewById<LinearLayout>(R.id.sns_content)?.childCount ?: 0) > 0 }
        assertEquals("Ann Lee", restored.findViewById<LinearLayout>(R.id.sns_content).input(1).text.toString())
    }

    @Test
    fun filesAreUploadedAndDeletedAndAFailedDeleteIsLogged() = StandIn(withoutTerms).use { standIn ->
        Robolectric.setupContentProvider(Files::class.java, "test.files")
        val controller = launchSdk(standIn.baseUrl)
        val content = open(controller)
        val activity = shadowOf(controller.get())
        // Row 16 is the single-file field and row 17 is the multi-file field.
        fun field(row: Int) = content.row(row).findViewById<ViewGroup>(R.id.sns_data_file.takeIf { row == 16 } ?: R.id.sns_data_multifile)
        // Clicks the add item and answers the picker intent. Only URIs with a registered stream
        // can be read, each stream holding the 4 bytes of "data". A second name goes into ClipData
        // as a second item.
        fun pick(row: Int, vararg names: String, readable: Boolean = true) {
            field(row).children.first { it is SNSAddFileItemView }.performClick()
            val uris = names.map { Uri.parse("content://test.files/$it") }
            if (readable) uris.forEach { shadowOf(controller.get().contentResolver).registerInputStream(it, "data".byteInputStream()) }
            val result = Intent().setData(uris[0]).apply {
                if (uris.size > 1) clipData = ClipData.newRawUri(null, uris[0]).apply { addItem(ClipData.Item(uris[1])) }
            }
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        }
        // Returns the file item texts, without the add button.
        fun files(row: Int) = field(row).children.filter { it !is SNSAddFileItemView }.map { (it as SNSFileItemView).text.toString() }.toList()

        pick(16, "bill.pdf")
        waitFor { files(16).isNotEmpty() }
        // An uploaded file is shown by the image id the StandIn gave it, not by its file name.
        assertEquals(listOf("img-1"), files(16))
        val image = standIn.backend.state.getAsJsonObject("images").getAsJsonObject("img-1")
        // The stored image gets the questionnaire doc type, OTHER, country GB, and size 4, the
        // byte length of "data".
        assertEquals(listOf("QUESTIONNAIRE", "OTHER", "GB", "4"), listOf("docType", "idDocType", "country", "size").map { image[it].asString })

        pick(17, "a.png", "b.png")
        // The two picks give two file items. The first of them is img-2, which the delete below
        // relies on.
        waitFor { files(17).size == 2 }

        (field(16).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor { files(16).isEmpty() }
        // Deleting the single file sends img-1 to the StandIn and empties the row.
        assertEquals("img-1", standIn.backend.state.getAsJsonArray("deletedImages")[0].asString)

        // With img-2 gone from the StandIn, deleting the first multi-file item fails. That failure
        // is logged as an error with "Send file error" and the missing id.
        standIn.backend.state.getAsJsonObject("images").remove("img-2")
        (field(17).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        waitFor { standIn.backend.state.getAsJsonArray("logs").size() > 0 }
        val log = standIn.backend.state.getAsJsonArray("logs")[0].asJsonObject
        assertEquals(listOf("error", "Send file error"), listOf(log["type"].asString, log["message"].asString))
        assertTrue(log["exception"].asString.contains("No image img-2"))

        // No stream is registered for this URI, so reading it fails. The error text is shown, the
        // progress view is hidden and no file is added.
        pick(16, "gone.pdf", readable = false)
        waitFor { controller.get().findViewById<View>(R.id.sns_error_text).isVisible }
        assertFalse(controller.get().findViewById<View>(R.id.sns_progress).isVisible)
        assertTrue(files(16).isEmpty())
    }

    /** The files a person picks, as the system's document picker gives them. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns a one-row cursor whose display name is the URI's last path segment; this is how
         * a picked file name such as bill.pdf becomes known. The other methods store nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}

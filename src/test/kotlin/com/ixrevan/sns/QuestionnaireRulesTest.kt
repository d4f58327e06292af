/*
 * Checks questionnaire rules without a screen. It covers field formats parsed from an item's
 * format string, the order of error texts, input types, visibility conditions evaluated by the
 * view model, reading answers back, and parcel round trips of the models. roundTrip is top-level
 * so that other tests in the package, such as MaskTest, can use it.
 */
package com.ixrevan.sns

import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import androidx.lifecycle.SavedStateHandle
import com.google.gson.Gson
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.Option
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireSubmitModel
import com.ixrevan.sns.core.data.source.applicant.remote.Section
import com.ixrevan.sns.core.data.source.applicant.remote.checkField
import com.ixrevan.sns.core.data.source.applicant.remote.getError
import com.ixrevan.sns.core.data.source.applicant.remote.getFieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.getInputType
import com.ixrevan.sns.core.data.source.applicant.remote.getValue
import com.ixrevan.sns.core.data.source.applicant.remote.getValues
import com.ixrevan.sns.core.data.source.applicant.remote.updateQuestionnaire
import com.ixrevan.sns.core.domain.CountriesUseCase
import com.ixrevan.sns.core.domain.SendLogUseCase
import com.ixrevan.sns.domain.DeleteDocumentImagesUseCase
import com.ixrevan.sns.domain.RequestQuestionnaireUseCase
import com.ixrevan.sns.domain.SubmitQuestionnaireUseCase
import com.ixrevan.sns.domain.UploadDocumentImagesUseCase
import com.ixrevan.sns.presentation.screen.questionnary.SNSQuestionnaireViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionnaireRulesTest {

    /**
     * The Robolectric application, used to resolve the error strings returned by getError.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a text item with only an id, a required flag and a format string; every other field
     * is null.
     */
    private fun item(format: String?, required: Boolean? = null, id: String = "i") =
        Item(id, null, null, "text", required, format, null, null)

    @Test
    fun formatsAcceptAndRejectTheirValues() {
        // Maps each format to one accepted and one rejected value. For example, "between:1,5"
        // accepts its bound 5 and rejects 6, the regex must match the whole input so "AB12" fails,
        // and min and max count characters.
        val cases = mapOf(
            "numeric" to ("123" to "12a"),
            "email" to ("ann@example.com" to "ann@"),
            "alphaSpaces" to ("Ann Lee" to "Ann 2"),
            "validPhone" to ("+447911123456" to "call me"),
            "regex:[A-Z]{2}\\d" to ("AB1" to "AB12"),
            "min_value:18" to ("18" to "17"),
            "max_value:3" to ("3" to "4"),
            "between:1,5" to ("5" to "6"),
            "min:2" to ("ab" to "a"),
            "max:3" to ("abc" to "abcd"),
        )
        cases.forEach { (format, values) ->
            val fieldFormat = item(format).getFieldFormat()
            assertTrue(format, fieldFormat.checkField(values.first))
            assertFalse(format, fieldFormat.checkField(values.second))
        }
        // A format with an unknown name, or with more than one colon, gives no field format at
        // all.
        assertNull(item("unknown").getFieldFormat())
        assertNull(item("a:b:c").getFieldFormat())
        // Blank input passes the format check, so a blank field is reported only by the required
        // check.
        assertTrue("blank input is left to the required check", FieldFormat.Numeric.checkField(" "))
    }

    @Test
    fun errorsReportRequiredBeforeNotValid() {
        val required = item("numeric", required = true)
        // The required check comes first: an empty value gives the required error, and a non-empty
        // invalid value gives the not-valid error. A valid value, or an empty value in an optional
        // field, gives an empty string.
        assertEquals("This field is required", required.getError(context, ""))
        assertEquals("This value is not valid", required.getError(context, "x"))
        assertEquals("", required.getError(context, "7"))
        assertEquals("", item("numeric").getError(context, ""))
        // between gives a plain number keyboard, numeric adds the decimal flag, and regex falls
        // back to text.
        assertEquals(InputType.TYPE_CLASS_NUMBER, item("between:1,5").getInputType())
        assertEquals(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER, item("numeric").getInputType())
        assertEquals(InputType.TYPE_CLASS_TEXT, item("regex:a").getInputType())
    }

    @Test
    fun conditionsHideSectionsAndItems() {
        // In section "a", employed holds a single value "true" and hobbies holds the list [music].
        val answers = Questionnaire("q", null)
            .updateQuestionnaire("a", "employed", "true")
            .updateQuestionnaire("a", "hobbies", listOf("music"))
        val model = viewModel(QuestionnaireSubmitModel("x", mutableListOf(answers)))
        // Wraps one item with the given condition in section "s". The item counts as hidden when
        // checkCondition reports any illegal ids.
        fun hidden(condition: String) = model.checkCondition(
            listOf(Section("s", null, null, null, null, null, listOf(item(null).copy(condition = condition))))
        ).illegalItemIds.isNotEmpty()

        assertFalse(hidden("a.employed=true"))
        assertTrue(hidden("a.employed=false"))
        // A multi-value answer satisfies a condition when any of its values equals the given
        // value. A bare reference is true whenever the answer exists.
        assertFalse("any of several answers", hidden("a.hobbies=music"))
        assertFalse("an answer exists", hidden("a.hobbies"))
        assertTrue("no answer", hidden("a.missing"))
        assertTrue(hidden("a.employed=true && a.missing"))
        assertFalse(hidden("a.missing || a.employed=true"))
        // Parsed as employed=true || (missing && missing), which is true, so the item is shown.
        assertFalse("&& binds tighter than ||", hidden("a.employed=true || a.missing && a.missing"))
        assertFalse(hidden("a.employed=true && (a.missing || a.hobbies=music)"))
        // true && (false || false) is false, so the item is hidden. The next line puts the same
        // operands in the other order and gets the same result.
        assertTrue(hidden("a.employed=true && (a.missing || a.hobbies=sport)"))
        assertTrue(hidden("(a.missing || a.hobbies=sport) && a.employed=true"))

        // A section whose condition fails reports its own id first and then the ids of all its
        // items.
        val hiddenSection = model.checkCondition(listOf(Section("s", null, null, null, "a.missing", null, listOf(item(null, id = "x")))))
        assertEquals(listOf("s", "x"), hiddenSection.illegalItemIds)
    }

    @Test
    fun answersAreKeptAndReadBackAsSentAndAsParsedFromJson() {
        // Setting "gone" to null removes the answer. The mixed list ["a", 2, null] reads back as
        // ["a", "2"].
        val answers = Questionnaire("q", null)
            .updateQuestionnaire("s", "name", "Ann")
            .updateQuestionnaire("s", "tags", listOf("a", 2, null))
            .updateQuestionnaire("s", "gone", "x")
            .updateQuestionnaire("s", "gone", null)
        // The JSON round trip must give a questionnaire that reads back the same as the original.
        val parsed = Gson().fromJson(Gson().toJson(answers), Questionnaire::class.java)
        // The built questionnaire, its JSON copy and its parcel copy must all read the same.
        listOf(answers, parsed, roundTrip(answers, Questionnaire.CREATOR)).forEach {
            assertEquals("Ann", it.getValue("s", "name"))
            assertEquals(listOf("a", "2"), it.getValues("s", "tags"))
            assertNull(it.getValue("s", "gone"))
            assertNull(it.getValue("other", "name"))
        }
    }

    @Test
    fun questionnaireModelsSurviveAParcel() {
        // The second item has every nullable field null, to check that nulls survive the parcel as
        // well as filled fields do.
        val response = QuestionnaireResponse(
            "_1", "q", "c", "true", "now", "T", "D",
            listOf(Section("s", null, "S", null, "x.y", true, listOf(
                Item("i", "t", null, "select", false, null, "p", null, listOf(Option("v", "V"))),
                Item("j", null, null, null, null, null, null, null, null),
            ))),
        )
        assertEquals(response, roundTrip(response, QuestionnaireResponse.CREATOR))
        val model = QuestionnaireSubmitModel("a", mutableListOf(Questionnaire("q", null).updateQuestionnaire("s", "i", "v")))
        // questionnaires is nullable, so the test asserts it is present before reading the single
        // entry.
        assertEquals("v", roundTrip(model, QuestionnaireSubmitModel.CREATOR).questionnaires!!.single().getValue("s", "i"))
    }

    /**
     * Builds the view model directly. The model argument supplies the answers that checkCondition
     * reads in these tests.
     */
    private fun viewModel(model: QuestionnaireSubmitModel): SNSQuestionnaireViewModel {
        val locator = ServiceLocator("http://127.0.0.1:1/", TOKEN, "basic")
        return SNSQuestionnaireViewModel(
            SavedStateHandle(), RequestQuestionnaireUseCase(locator), SubmitQuestionnaireUseCase(locator),
            UploadDocumentImagesUseCase(locator), DeleteDocumentImagesUseCase(locator), SendLogUseCase(locator),
            locator.commonRepository, CountriesUseCase(locator), null, model, null,
        )
    }
}

fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    // Writing leaves the position at the end, so it is reset to 0 before the creator reads from
    // the start.
    parcel.setDataPosition(0)
    // The parcel is recycled only after the copy has been read from it.
    return creator.createFromParcel(parcel).also { parcel.recycle() }
}

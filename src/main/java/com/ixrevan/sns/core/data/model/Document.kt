package com.ixrevan.sns.core.data.model

import android.content.Context
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.ixrevan.sns.core.common.getStringResourceByPriority
import java.io.File

/**
 * A document type such as "QUESTIONNAIRE"; in JSON it is the plain string.
 */
@JsonAdapter(DocumentType.Adapter::class)
class DocumentType(val value: String) {

    /** Text of "sns_step_<type>_title" in the strings. */
    fun getTitle(context: Context): CharSequence? = getStringResourceByPriority(context, "sns_step_${value}_title")

    /** Text of "sns_step_<type>_prompt" in the strings. */
    fun getPrompt(context: Context): CharSequence? = getStringResourceByPriority(context, "sns_step_${value}_prompt")

    override fun equals(other: Any?) = other is DocumentType && other.value == value
    override fun hashCode() = value.hashCode()

    internal class Adapter : TypeAdapter<DocumentType>() {
        override fun write(out: JsonWriter, type: DocumentType?) {
            out.value(type?.value)
        }

        override fun read(reader: JsonReader) = DocumentType(reader.nextString())
    }
}

enum class ReviewAnswerType { Green, Red }

data class Review(val answer: ReviewAnswerType?, val moderationComment: String?)

/**
 * One required document of the applicant and its state: not yet sent, sent ([isSubmitted]),
 * waiting for review ([isReviewing]), or reviewed ([review]).
 */
data class Document(
    val type: DocumentType,
    val review: Review?,
    val isSubmitted: Boolean = false,
    val isReviewing: Boolean = false,
)

data class Applicant(val id: String?, val info: Info?, val documents: List<Document>?) {
    data class Info(val country: String?)
}

@JvmInline
value class IdentityType(val value: String) {
    companion object {
        // Named for the Java caller, FaceCaptureViewModelFactory.
        @get:JvmName("getSelfie")
        val Selfie = IdentityType("SELFIE")
        val other = IdentityType("OTHER")
    }
}

/**
 * A file picked for upload; [imageId] is the backend's id once it is uploaded.
 */
data class DocumentPickerResult(
    val documentFile: File?,
    val file: File?,
    val country: String,
    val idDocType: IdentityType,
    val imageId: String?,
)

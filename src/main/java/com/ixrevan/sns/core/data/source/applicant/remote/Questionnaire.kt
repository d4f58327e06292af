package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson maps "id" and "sections"; section values are untyped, so each is written with writeValue
 * and must be a type Parcel can write.
 */
data class Questionnaire(

    @SerializedName("id")
    val id: String?,
    @SerializedName("sections")
    var sections: MutableMap<String, Any?>? = mutableMapOf()

) : Parcelable {

    // A presence flag (0 = null) precedes the entry count and the entries.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            LinkedHashMap<String, Any?>(size).apply {
                for (i in 0 until size) {
                    // Keys are read back non-null; a null key written by writeString would throw
                    // here. LinkedHashMap keeps the written entry order.
                    put(parcel.readString()!!, parcel.readValue(Questionnaire::class.java.classLoader))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Local copy lets the var be smart-cast and keeps the count and loop on one map.
        val sections = sections
        if (sections == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sections.size)
            for ((key, value) in sections) {
                parcel.writeString(key)
                parcel.writeValue(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Questionnaire> {
        override fun createFromParcel(parcel: Parcel): Questionnaire {
            return Questionnaire(parcel)
        }

        override fun newArray(size: Int): Array<Questionnaire?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Answers of a questionnaire: sections maps a section id to its answers, item id to a ValueItem
 * (one answer) or a ValuesItem (several). Answers read back from JSON are plain maps of the same
 * shape ({"value": ...} or {"values": [...]}).
 */

fun Questionnaire.getSection(sectionId: String?): Map<*, *>? = sections?.get(sectionId) as? Map<*, *>

private fun Questionnaire.answer(sectionId: String?, itemId: String?): Any? = getSection(sectionId)?.get(itemId)

fun Questionnaire.getValue(sectionId: String?, itemId: String?): String? = when (val answer = answer(sectionId, itemId)) {
    is ValueItem -> answer.value
    is Map<*, *> -> answer["value"] as? String
    else -> null
}

fun Questionnaire.getValues(sectionId: String?, itemId: String?): List<String>? = when (val answer = answer(sectionId, itemId)) {
    is ValuesItem -> answer.value
    is Map<*, *> -> (answer["values"] as? List<*>)?.map { it.toString() }
    else -> null
}

/**
 * A copy holding [value] as the answer of the item: a list is kept as strings, anything else as
 * its text, and null removes the answer while the section stays.
 */
fun Questionnaire.updateQuestionnaire(sectionId: String?, itemId: String?, value: Any?): Questionnaire {
    sectionId ?: return this
    val section = LinkedHashMap<String, Any?>()
    getSection(sectionId)?.forEach { (key, answer) -> section[key.toString()] = answer }
    if (itemId != null) {
        when (value) {
            null -> section.remove(itemId)
            is List<*> -> section[itemId] = ValuesItem(value.mapNotNull { it?.toString() })
            else -> section[itemId] = ValueItem(value.toString())
        }
    }
    return copy(sections = LinkedHashMap(sections.orEmpty()).apply { put(sectionId, section) })
}

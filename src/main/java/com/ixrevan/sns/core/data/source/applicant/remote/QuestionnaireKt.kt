package com.ixrevan.sns.core.data.source.applicant.remote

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

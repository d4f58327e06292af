/*
 * Models each questionnaire row as a subclass of a sealed class, one per field kind, so a when
 * over it can be exhaustive. Every row carries the Item it shows and its section id, which stays
 * reassignable; only Phone and CountrySelect also hold optional CountriesData. Error text for a
 * row comes from the getError extension, which hands the entered value to the Item's own getError.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Context
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.getError

sealed class QuestionnaireListItem(
    var sectionId: String,
    val item: Item
) {

    class Section(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class Text(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class TextArea(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    /**
     * Unlike most siblings this takes sectionId before item, so positional calls must follow this
     * order.
     */
    class Phone(sectionId: String, item: Item, val countriesData: CountriesData?) : QuestionnaireListItem(sectionId, item)
    class Date(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class DateTime(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class Bool(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class Select(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class SelectDropdown(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class MultiSelect(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class CountrySelect(sectionId: String, item: Item, val countriesData: CountriesData?) : QuestionnaireListItem(sectionId, item)
    class FileAttachment(item: Item, sectionId: String) : QuestionnaireListItem(sectionId, item)
    class MultiFileAttachments(item: Item, sectionId: String) :  QuestionnaireListItem(sectionId, item)

}

fun QuestionnaireListItem.getError(context: Context, fieldInputValue: String?): String? {
    return item.getError(context, fieldInputValue)
}

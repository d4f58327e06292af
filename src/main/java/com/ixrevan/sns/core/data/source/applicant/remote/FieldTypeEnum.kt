/*
 * Lists the twelve field kinds, each matching one FieldType subclass by name.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

enum class FieldTypeEnum {
    text,
    textArea,
    phone,
    date,
    dateTime,
    bool,
    select,
    selectDropdown,
    multiSelect,
    countrySelect,
    fileAttachment,
    multiFileAttachments
}

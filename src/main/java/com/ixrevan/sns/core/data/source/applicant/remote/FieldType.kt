/*
 * Pairs each field kind with its FieldTypeEnum constant by passing that constant to the base
 * constructor. The text kinds take an optional FieldFormat, and the three selection kinds take a
 * list of Option.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

internal sealed class FieldType(fte: FieldTypeEnum) {
    class text(format: FieldFormat?) : FieldType(FieldTypeEnum.text)
    class textArea(format: FieldFormat?) : FieldType(FieldTypeEnum.textArea)
    class phone : FieldType(FieldTypeEnum.phone)
    class date : FieldType(FieldTypeEnum.date)
    class dateTime : FieldType(FieldTypeEnum.dateTime)
    class bool: FieldType(FieldTypeEnum.bool)
    class select(options: List<Option>) : FieldType(FieldTypeEnum.select)
    class selectDropdown(options: List<Option>): FieldType(FieldTypeEnum.selectDropdown)
    class multiSelect(options: List<Option>) : FieldType(FieldTypeEnum.multiSelect)
    class countrySelect : FieldType(FieldTypeEnum.countrySelect)
    class fileAttachment : FieldType(FieldTypeEnum.fileAttachment)
    class multiFileAttachments: FieldType(FieldTypeEnum.multiFileAttachments)
}

/*
 * Section holds one questionnaire section that Gson fills from JSON under the SerializedName keys,
 * and it is sent between Android components through a hand-written parcel layout. The private
 * constructor must read fields in exactly the order writeToParcel writes them. The Item extensions
 * turn an item's format string into a FieldFormat rule, an Android input type and a validation
 * error. parseStatements breaks a condition string into CheckCondition checks.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import com.google.gson.annotations.SerializedName

data class Section(
    @SerializedName("id") val id: String?,
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("desc") val desc: String?,
    @SerializedName("condition") val condition: String?,
    @SerializedName("delimiter") val delimiter: Boolean?,
    @SerializedName("items") val items: List<Item>? = null
) : Parcelable {
    /**
     * The five strings come first. Each nullable non-string field is then read as an int flag,
     * where 0 means null, followed by its data. Changing the write order without changing this
     * order would shift every later field.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        when (parcel.readInt()) {
            // A nonzero flag means a second int follows and holds the boolean, where any nonzero
            // value reads as true.
            0 -> null
            else -> parcel.readInt() != 0
        },
        when (parcel.readInt()) {
            0 -> null
            else -> ArrayList<Item>().apply {
                // The layout is the flag, then the count, then each Item in sequence through
                // Item.CREATOR.
                val length = parcel.readInt()
                repeat(length) { add(Item.CREATOR.createFromParcel(parcel)) }
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createdAt)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(condition)
        // For example, false writes 1,0, true writes 1,1 and null writes a single 0.
        delimiter?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        // An empty list writes 1,0 and reads back as an empty list, not as null.
        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel) = Section(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Section>(size)
    }
}

/**
 * Contains extensions for questionnaire {@link Item} fields and condition parsing
 */
fun Item.getFieldFormat(): FieldFormat? {
    // A null format yields null. For example, "email" splits into one piece and gives Email,
    // "max:10" gives Max(10), and any format with two or more colons falls to null.
    val spl = format?.split(":") ?: return null
    return when (spl.size) {
        1 -> when (spl[0]) {
            "validPhone" -> FieldFormat.ValidPhone
            "email" -> FieldFormat.Email
            "alphaSpaces" -> FieldFormat.AlphaSpaces
            "numeric" -> FieldFormat.Numeric
            else -> null
        }
        2 -> {
            val key = spl[0]
            val value = spl[1]
            // Unparsable numbers fall back to Int.MAX_VALUE for upper bounds and Int.MIN_VALUE for
            // lower bounds, so "max:abc" gives Max(Int.MAX_VALUE). "between:3,8" gives the range
            // 3..8.
            when (key) {
                "regex" -> FieldFormat.Regex(value)
                "max_value" -> FieldFormat.MaxValue(value.toIntOrNull() ?: Int.MAX_VALUE)
                "max" -> FieldFormat.Max(value.toIntOrNull() ?: Int.MAX_VALUE)
                "min_value" -> FieldFormat.MinValue(value.toIntOrNull() ?: Int.MIN_VALUE)
                "min" -> FieldFormat.Min(value.toIntOrNull() ?: Int.MIN_VALUE)
                "between" -> FieldFormat.Between(
                    IntRange(
                        value.split(",").let { it[0].toIntOrNull() ?: Int.MIN_VALUE },
                        value.split(",").let { it[1].toIntOrNull() ?: Int.MAX_VALUE }
                    )
                )
                else -> null
            }
        }
        else -> null
    }
}

/**
 * @return {@link FieldTypeEnum}
 */
fun Item.typeEnum(): FieldTypeEnum? = FieldTypeEnum.values().firstOrNull { it.name == type }

/**
 * The receiver of getError is null when format is unset or unrecognised, and required is passed
 * along with it.
 */
fun Item.getError(context: Context, value: String?) = getFieldFormat().getError(context, value, required)

fun Item.getInputType() = when {
    format.isNullOrEmpty() -> InputType.TYPE_CLASS_TEXT
    else -> {
        // Keyed formats get a number keyboard only for the numeric bound keys, while keys such as
        // regex keep plain text. Only the bare "numeric" format adds the decimal flag.
        val keyValue = format.getKeyValue(":")
        if (keyValue != null) {
            when (keyValue.key) {
                "max_value", "min_value", "between" -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT
            }
        } else if (format == "numeric") {
            InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
        } else {
            InputType.TYPE_CLASS_TEXT
        }
    }
}

/**
 * Splits the condition on logic operators and turns each statement into an equality or existence check.
 */
fun parseStatements(condition: String?): List<CheckCondition> = mutableListOf<CheckCondition>().apply {
    // A null condition gives an empty list. Each piece is split on "=", and its left side is split
    // on "." through getKeyValue. Two parts give an EqualCheck with a trimmed key and value and an
    // untrimmed right side. One part gives an ExistsCheck. Pieces with several "=" signs, or where
    // getKeyValue gives null, are dropped.
    condition?.split(Logic.OR.rawValue, Logic.AND.rawValue, "(", ")")?.forEach {
        val split = it.split("=")
        val keyValue = split[0].getKeyValue(".")
        if (split.size == 2) {
            keyValue?.let { p -> add(CheckCondition.EqualCheck(it, p.key.trim(), p.value.trim(), split[1])) }
        } else if (split.size == 1) {
            keyValue?.let { p -> add(CheckCondition.ExistsCheck(it, p.key.trim(), p.value.trim())) }
        }
    }
}.toList()

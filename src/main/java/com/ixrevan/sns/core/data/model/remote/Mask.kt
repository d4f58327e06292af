/*
 * Phone number masks for an optional country code, with '#' marking a digit slot; input is cut to
 * digits, the code prefix dropped, and the count matched against masks.
 */
package com.ixrevan.sns.core.data.model.remote

import android.os.Parcel
import android.os.Parcelable

data class Mask(
        val countryCode: String?,
        val masks: List<String>
) : Parcelable {

    /**
     * Returns a copy whose masks have brackets, hyphens and plus signs turned into spaces, double
     * spaces reduced and ends trimmed.
     */
    fun preparedMask(): Mask {
        return copy(
                masks = masks.map { mask ->
                    mask
                            .replace("[^0-9]", "#")
                            .replace("(", " ")
                            .replace(")", " ")
                            .replace("-", " ")
                            .replace("+", " ")
                            .replace("  ", " ")
                            .trim()
                }
        )
    }

    fun getMaxLength(): Int {
        // Longest mask plus code length plus two, e.g. mask "### ###" with code "44" gives 7 + 2 +
        // 2 = 11; an empty mask list throws.
        return masks.maxOf { it.length } + (countryCode?.length ?: 0) + 1 + 1
    }

    fun validate(rawInput: String): Boolean {
        val pureNumber = getPureNumber(rawInput)
        masks.forEach {
            // "+44 123-456" with code "44" leaves "123456", six digits, matching "### ###"; no
            // masks gives false.
            if (it.count { c -> c == '#' } == pureNumber.length)
                return true
        }
        return false
    }

    fun getPureNumber(raw: String): String {
        return raw.filter { it.isDigit() }.removePrefix(countryCode ?: "")
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Field order here must match the read order in createFromParcel.
        out.writeString(countryCode)
        out.writeStringList(masks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Mask> {
        override fun createFromParcel(parcel: Parcel): Mask {
            return Mask(parcel.readString(), parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<Mask?> {
            return arrayOfNulls(size)
        }
    }
}

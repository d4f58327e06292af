/*
 * Holds one questionnaire item read from JSON through Gson's SerializedName keys. It keeps type,
 * format and condition as raw strings. It also implements Parcelable by hand, so the constructor
 * that takes a Parcel must read fields in exactly the order writeToParcel writes them.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("required")
    val required: Boolean?,
    @SerializedName("format")
    val format: String?,
    @SerializedName("placeholder")
    val placeholder: String?,
    @SerializedName("condition")
    val condition: String?,
    @SerializedName("options")
    val options: List<Option>? = listOf(),
) : Parcelable {
    /**
     * Reads the fields back in write order, and a null id becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.takeIf { parcel.readInt() != 0 }?.readInt()?.let {
            val options = ArrayList<Option>(it)
            for (i in 0 until it) {
                options.add(Option.CREATOR.createFromParcel(parcel))
            }
            options
        },
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(type)
        // A nullable Boolean has no direct parcel form. Null writes just 0, and true writes 1 then
        // 1.
        when (required) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (required) 1 else 0)
            }
        }
        parcel.writeString(format)
        parcel.writeString(placeholder)
        parcel.writeString(condition)
        // Null writes 0. Otherwise the code writes 1, then the count, then each Option in order,
        // so two options write 1, 2 and then both entries.
        when (options) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(options.size)
                options.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(parcel)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}

package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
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
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        when (parcel.readInt()) {
            // A leading 0 marks a null delimiter; otherwise a second int holds the boolean, 1 for
            // true.
            0 -> null
            else -> parcel.readInt() != 0
        },
        when (parcel.readInt()) {
            // Same presence flag for items: 0 restores null rather than an empty list, so null and
            // empty survive the round trip distinctly.
            0 -> null
            else -> ArrayList<Item>().apply {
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
        delimiter?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        // Writes a presence flag, then the count, then each item, matching the read loop that
        // repeats count times.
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

/*
 * Holds a questionnaire definition read by Gson from the JSON keys shown, and lets it travel
 * between Android components through a Parcel. writeToParcel writes the seven strings in field
 * order and then the section list. The Parcel constructor reads them back in that same order, so
 * the two must always change together.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuestionnaireResponse(

    @SerializedName("_id")
    val _id: String?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("clientId")
    val clientId: String?,
    @SerializedName("modifiable")
    val modifiable: String?,
    @SerializedName("createdAt")
    val createdAt: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("sections")
    val sections: List<Section>?

) : Parcelable {

    // A presence flag (0 = null) precedes the section count and the sections.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            // The count is read only after a nonzero flag. For example, flag 1 and count 2 means
            // two Section records follow, and Section.CREATOR consumes them one after another.
            val size = parcel.readInt()
            ArrayList<Section>(size).apply {
                for (i in 0 until size) {
                    add(Section.CREATOR.createFromParcel(parcel))
                }
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(id)
        parcel.writeString(clientId)
        parcel.writeString(modifiable)
        parcel.writeString(createdAt)
        parcel.writeString(title)
        parcel.writeString(desc)
        // A null list writes only the flag 0, so the reader gets null back. An empty list writes 1
        // and then 0, and comes back as an empty list.
        if (sections == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sections.size)
            for (section in sections) {
                // Each Section writes its own fields inline, with no class name stored, so the
                // reader must know the element type.
                section.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionnaireResponse> {
        override fun createFromParcel(parcel: Parcel): QuestionnaireResponse {
            return QuestionnaireResponse(parcel)
        }

        override fun newArray(size: Int): Array<QuestionnaireResponse?> {
            return arrayOfNulls(size)
        }
    }
}

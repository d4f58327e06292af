/*
 * Groups answered Questionnaire objects under one id for submission, with Gson keys id and
 * questionnaires, and makes them parcelable. The list is written as a flag, a count, then each
 * Questionnaire's own record, and read back in that order. A null list stays null, unlike the
 * empty default.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class QuestionnaireSubmitModel(

    @SerializedName("id")
    val id: String? = null,
    @SerializedName("questionnaires")
    val questionnaires: MutableList<Questionnaire>? = mutableListOf()

) : Parcelable {

    // A presence flag (0 = null) precedes the questionnaire count and the questionnaires.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            // The rebuilt list is an ArrayList, so it stays mutable like the default. A count of 3
            // reads three Questionnaire records back-to-back.
            ArrayList<Questionnaire>(size).apply {
                for (i in 0 until size) {
                    add(Questionnaire.CREATOR.createFromParcel(parcel))
                }
            }
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if (questionnaires == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(questionnaires.size)
            for (questionnaire in questionnaires) {
                // Each Questionnaire writes its id and then its sections map with writeValue, so
                // every section value must be a type Parcel.writeValue can write.
                questionnaire.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionnaireSubmitModel> {
        override fun createFromParcel(parcel: Parcel): QuestionnaireSubmitModel {
            return QuestionnaireSubmitModel(parcel)
        }

        override fun newArray(size: Int): Array<QuestionnaireSubmitModel?> {
            return arrayOfNulls(size)
        }
    }
}

package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixrevan.sns.core.R

/**
 * Lets the person pick one of [countries]; the host may give its own picker.
 */
interface SNSCountryPicker {

    fun pickCountry(context: Context, countries: List<CountryItem>, callback: SNSCountryPickerCallBack)

    data class CountryItem(val code: String, val name: String) {
        companion object {
            /**
             * Items of a code to name map, sorted by name.
             */
            fun fromMap(map: Map<String, String>): List<CountryItem> =
                map.map { CountryItem(it.key, it.value) }.sortedBy { it.name }
        }
    }

    interface SNSCountryPickerCallBack {
        fun onItemSelected(item: CountryItem)
    }
}

/**
 * The SDK's picker: a dialog listing the country names.
 */
internal class SNSDefaultCountryPicker : SNSCountryPicker {
    override fun pickCountry(
        context: Context,
        countries: List<SNSCountryPicker.CountryItem>,
        callback: SNSCountryPicker.SNSCountryPickerCallBack
    ) {
        AlertDialog.Builder(context)
            .setItems(countries.map { it.name }.toTypedArray()) { _, which -> callback.onItemSelected(countries[which]) }
            .show()
    }
}

fun SNSCountryPicker.CountryItem.getFlagDrawable(context: Context): Drawable? =
    ContextCompat.getDrawable(context, R.drawable.sns_ic_flag)

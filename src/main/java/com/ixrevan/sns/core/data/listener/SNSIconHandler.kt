package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Turns an icon key ("DocType/<type>", a [SNSCommonIcons] name, or an image key of the
 * instructions) into a drawable; the host may give its own.
 */
interface SNSIconHandler {

    fun onResolveIcon(context: Context, key: String): Drawable?

    enum class SNSCommonIcons(val imageName: String) {
        MORE("more"),
        IMAGE("image"),
        DELETE("delete"),
        ATTACHMENT("attachment")
    }
}

/**
 * The SDK's icons: key "DocType/SELFIE" is drawable sns_ic_doctype_selfie, "more" is sns_ic_more;
 * a key without a drawable gives null.
 */
internal class SNSDefaultIconHandler : SNSIconHandler {
    override fun onResolveIcon(context: Context, key: String): Drawable? {
        if (key.isBlank()) return null
        val name = "sns_ic_" + key.lowercase().replace(Regex("[^a-z0-9]+"), "_")
        return context.resources.getIdentifier(name, "drawable", context.packageName)
            .takeIf { it != 0 }?.let { ContextCompat.getDrawable(context, it) }
    }
}

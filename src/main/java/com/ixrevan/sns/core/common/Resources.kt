package com.ixrevan.sns.core.common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.ixrevan.sns.core.SNSMobileSDK

/**
 * A string of the SDK, taken from the config's strings dictionary under the resource's name when
 * the dictionary has it.
 */
fun Context.getTextResource(@StringRes resId: Int): CharSequence =
    SNSMobileSDK.dictionary[resources.getResourceEntryName(resId)] ?: getText(resId)

fun Context.getStringResource(@StringRes resId: Int): String = getTextResource(resId).toString()

/**
 * The first non-empty string among [keys], looked up in the config's strings dictionary, then among
 * the SDK's strings by name; "" when none has one. Keys with "::" are dictionary keys only.
 */
fun getStringResourceByPriority(context: Context, vararg keys: String): CharSequence {
    keys.forEach { key ->
        val text = SNSMobileSDK.dictionary[key]
            ?: context.resources.takeIf { "::" !in key }?.getIdentifier(key, "string", context.packageName)
                ?.takeIf { it != 0 }?.let { context.getText(it) }
        if (!text.isNullOrEmpty()) return text
    }
    return ""
}

/**
 * Renders the markdown the backend's texts use: links, headers, list items, bold, italic and line
 * breaks.
 */
fun String.asMarkdown(context: Context): Spanned {
    val html = TextUtils.htmlEncode(this)
        .replace(Regex("\\[([^]]+)]\\(([^)\\s]+)\\)"), "<a href=\"$2\">$1</a>")
        .replace(Regex("(?m)^#{1,6}\\s*(.+)$"), "<b>$1</b>")
        .replace(Regex("(?m)^[-*]\\s+"), "&#8226; ")
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
        .replace(Regex("\\*(\\S.*?)\\*"), "<i>$1</i>")
        .replace("\n", "<br>")
    return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Makes the links of the text clickable; a click hands the URL to [onTextViewClick] when given,
 * else opens it as a plain link would.
 */
fun TextView.handleUrlClicks(onTextViewClick: ((String) -> Unit)? = null) {
    val spanned = SpannableStringBuilder(text ?: return)
    val links = spanned.getSpans(0, spanned.length, URLSpan::class.java)
    if (links.isEmpty()) return
    links.forEach { link ->
        val start = spanned.getSpanStart(link)
        val end = spanned.getSpanEnd(link)
        spanned.removeSpan(link)
        spanned.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onTextViewClick?.invoke(link.url) ?: link.onClick(widget)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spanned
    movementMethod = LinkMovementMethod.getInstance()
}

fun focusAndShowKeyboard(view: View) {
    view.requestFocus()
    view.post {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

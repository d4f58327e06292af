/*
 * Builds the views of an instructions screen for one step and scene from string resources named
 * sns_step_<step>_<scene>_instructions_<label>, optionally with a ::<idDocType> suffix. Every
 * label goes through getLabelResource, which hands three candidate names to
 * getStringResourceByPriority. content assembles the title, the subtitle, and either one single
 * intro item or a do/don't pair, dropping any section whose header resolves empty. hasResources
 * tells callers whether there is anything to show.
 */
package com.ixrevan.sns.core.presentation.intro

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import com.ixrevan.sns.core.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.getStringResourceByPriority
import com.ixrevan.sns.core.widget.SNSH1TextView
import com.ixrevan.sns.core.widget.SNSIntroItemView
import com.ixrevan.sns.core.widget.SNSIntroLivenessItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView
import com.ixrevan.sns.core.widget.setSnsStepState

@Suppress("UNUSED")
internal class SNSIntroHelper(
    private val context: Context,
    private val step: String,
    private val scene: String,
    private val idDocType: String?
) {

    companion object {

        enum class IntroScene(val sceneName: String) {
            FACESCAN("facescan"),
            VIDEOSELFIE("videoSelfie"),
            PHOTOSELFIE("photoSelfie"),
            SCAN_FRONTSIDE("scan_frontSide"),
            SCAN_BACKSIDE("scan_backSide"),
            DATA("data"),
            CONFIRMATION("confirmation"),
            QUESTIONNAIRE("questionnaire")
        }

        /**
         * Entry names are used verbatim through label.name when building resource names, so
         * renaming an entry, including action_continue, changes which resource is looked up.
         */
        enum class Label {
            title,
            subtitle,

            header,
            text,

            doHeader,
            doText,

            dontHeader,
            dontText,

            @Suppress("EnumEntryName")
            action_continue,

            image,
            doImage,
            dontImage
        }

        private fun formatResourceId(
            step: String,
            scene: String,
            label: Label,
            documentType: String
        ): String {
            // For example, step "identity", scene "scan_frontSide", label title and documentType
            // "PASSPORT" give "sns_step_identity_scan_frontSide_instructions_title::PASSPORT". An
            // empty documentType drops the suffix.
            return "sns_step_${step}_${scene}_instructions_${label.name}${if (documentType.isNotEmpty()) "::$documentType" else ""}"
        }

        data class Instructions(
            val available: Boolean,
            val step: String,
            val scene: String,
            val idDocType: String?,
            val cancelOnBackPressed: Boolean = false
        )
    }

    /**
     * Recomputed on each read from the action_continue label and rendered as markdown.
     */
    val buttonText: Spanned get() = getLabelResource(Label.action_continue).toString().asMarkdown(context)

    /**
     * True when the host set an instructionsViewHandler, even with no resources, or when the title
     * label resolves non-empty. Headers without a title count as nothing to show.
     */
    fun hasResources(): Boolean = SNSMobileSDK.instructionsViewHandler != null || getLabelResource(Label.title).isNotEmpty()

    val content: List<View>
        get() {
            // The list order is the display order. listOfNotNull removes the sections that
            // resolved to nothing, so with no labels the result is empty.
            return listOfNotNull(getTitle(), getSubtitle(), getSingleIntro(), getDoIntro(), getDontIntro())
        }

    private fun getTitle(): View? {
        var input: CharSequence? = getLabelResource(Label.title)
        // An empty resolved string becomes null so the let below builds no view.
        if (input.isNullOrEmpty()) {
            input = null
        }
        return input?.let {
            SNSH1TextView(context).apply {
                gravity = Gravity.CENTER
                text = it.toString().asMarkdown(context)
                val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.sns_margin_small)
                setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
            }
        }
    }

    private fun getSubtitle(): View? {
        var input: CharSequence? = getLabelResource(Label.subtitle)
        if (input.isNullOrEmpty()) {
            input = null
        }
        return input?.let {
            SNSSubtitle2TextView(context).apply {
                gravity = Gravity.CENTER
                text = it.toString().asMarkdown(context)
                val padding = context.resources.getDimensionPixelSize(R.dimen.sns_margin_small)
                // Unlike the title, the subtitle also gets bottom padding, which spaces it from
                // the items below.
                setPadding(padding, 0, padding, padding)
            }
        }
    }

    private fun getSingleIntro(): View? {
        var input: CharSequence? = getLabelResource(Label.header)
        // The single item is built only when header is set and neither doHeader nor dontHeader is,
        // so this layout and the do/don't layout never appear together.
        if (input.isNullOrEmpty() || getLabelResource(Label.doHeader).isNotEmpty() || getLabelResource(Label.dontHeader).isNotEmpty()) {
            input = null
        }
        return input?.let {
            SNSIntroLivenessItemView(context).apply {
                title = it.toString().asMarkdown(context)
                // An empty text label still sets an empty subtitle rather than omitting it.
                subtitle = getLabelResource(Label.text).toString().asMarkdown(context)
                iconStart = resolveSingleIcon()
            }
        }
    }

    private fun getDoIntro(): View? {
        var input: CharSequence? = getLabelResource(Label.doHeader)
        if (input.isNullOrEmpty()) input = null
        return input?.let {
            SNSIntroItemView(context).apply {
                title = it.toString().asMarkdown(context)
                subtitle = getLabelResource(Label.doText).toString().asMarkdown(context)
                iconStart = resolveDoIcon()
                // APPROVED marks this as the "do" item, and the "don't" item below uses REJECTED.
                setSnsStepState(SNSStepState.APPROVED)
            }
        }
    }

    private fun getDontIntro(): View? {
        var input: CharSequence? = getLabelResource(Label.dontHeader)
        if (input.isNullOrEmpty()) {
            input = null
        }
        return input?.let {
            SNSIntroItemView(context).apply {
                title = it.toString().asMarkdown(context)
                subtitle = getLabelResource(Label.dontText).toString().asMarkdown(context)
                iconStart = resolveDontIcon()
                setSnsStepState(SNSStepState.REJECTED)
            }
        }
    }

    private fun getLabelResource(label: Label): CharSequence {
        // A null idDocType is treated as no document type, which makes scenarioResId equal to
        // defResId.
        val scenarioResId = formatResourceId(step, scene, label, idDocType ?: "")
        val defResId = formatResourceId(step, scene, label, "")
        val defaultStepResId = formatResourceId("defaults", scene, label, "")
        // The candidates go in priority order: document-specific name, then the step default, then
        // the shared "defaults" step.
        return getStringResourceByPriority(context, scenarioResId, defResId, defaultStepResId)
    }

    /**
     * Image labels hold an icon name that the SDK iconHandler resolves into a drawable.
     */
    private fun resolveDoIcon(): Drawable? = SNSMobileSDK.iconHandler.onResolveIcon(context, getLabelResource(Label.doImage).toString())
    private fun resolveDontIcon(): Drawable? = SNSMobileSDK.iconHandler.onResolveIcon(context, getLabelResource(Label.dontImage).toString())
    private fun resolveSingleIcon(): Drawable? = SNSMobileSDK.iconHandler.onResolveIcon(context, getLabelResource(Label.image).toString())
}

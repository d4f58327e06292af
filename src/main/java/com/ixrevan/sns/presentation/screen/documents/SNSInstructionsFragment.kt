/*
 * Shows a step's introduction. Arguments set by newInstance name the step, the scene and an
 * optional document type. The content comes from the host's instructions view handler when it
 * returns a view, and from SNSIntroHelper otherwise; the button asks SNSAppActivity to open the
 * step.
 */
package com.ixrevan.sns.presentation.screen.documents

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel

internal class SNSInstructionsViewModel : SNSBaseViewModel()

/**
 * The instructions before a step (or the host's instructions view), and the button that opens the
 * step.
 */
internal class SNSInstructionsFragment : SNSBaseFragment<SNSInstructionsViewModel>() {

    override val layoutId: Int get() = R.layout.sns_fragment_instructions

    override val viewModel: SNSInstructionsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing step or scene becomes an empty string; the document type stays nullable.
        val step = args.getString(ARG_STEP).orEmpty()
        val scene = args.getString(ARG_SCENE).orEmpty()
        val idDocType = args.getString(ARG_ID_DOC_TYPE)
        val helper = SNSIntroHelper(requireContext(), step, scene, idDocType)
        val content = view.findViewById<LinearLayout>(R.id.sns_content)
        // A view from the host replaces all of the helper's content; with no handler, or a null
        // view, the helper's content views are added in order.
        val hostView = SNSMobileSDK.instructionsViewHandler?.onCreateView(requireContext(), step, scene, idDocType)
        (hostView?.let { listOf(it) } ?: helper.content).forEach { content.addView(it) }
        view.findViewById<SNSPrimaryButton>(R.id.sns_primary_button).apply {
            // The button text comes from the helper even when the host supplies the content.
            text = helper.buttonText
            setOnClickListener { (lifecycleActivity as? SNSAppActivity)?.openStep(step) }
        }
    }

    companion object {
        private const val ARG_STEP = "ARG_STEP"
        private const val ARG_SCENE = "ARG_SCENE"
        private const val ARG_ID_DOC_TYPE = "ARG_ID_DOC_TYPE"

        /**
         * Callers must create the fragment here so that requireArguments finds the bundle.
         */
        fun newInstance(step: String, scene: String, idDocType: String?) = SNSInstructionsFragment().apply {
            arguments = bundleOf(ARG_STEP to step, ARG_SCENE to scene, ARG_ID_DOC_TYPE to idDocType)
        }
    }
}

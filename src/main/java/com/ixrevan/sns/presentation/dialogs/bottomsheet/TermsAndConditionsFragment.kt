/*
 * Shows markdown text supplied at creation in a fragment whose primary button pops the parent back
 * stack to dismiss it. newInstance stores the text in the arguments bundle, and onViewCreated
 * reads it back and renders it into the text view. A back press goes to the host activity's close
 * callback instead.
 */
package com.ixrevan.sns.presentation.dialogs.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.common.asMarkdown
import com.ixrevan.sns.core.common.getStringResource
import com.ixrevan.sns.core.common.SNSAppListener
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment

internal class TermsAndConditionsFragment : SNSBaseFragment<TermsAndConditionsFragmentVM>() {

    private val viewModelLazy:TermsAndConditionsFragmentVM by viewModels()

    companion object {

        fun newInstance(data: String): TermsAndConditionsFragment {
            return TermsAndConditionsFragment().apply {
                arguments = Bundle().apply { putString(ARGS_DATA,data) }
            }
        }

        private const val ARGS_DATA = "ARGS_DATA"
        internal const val TAG = "TermsAndConditionsBottomSheet"
    }

    /**
     * Back press does not pop this fragment; it closes the flow through the host's listener, and
     * does nothing if the host activity is not an SNSAppListener.
     */
    override fun onBackPressed() {
        (lifecycleActivity as? SNSAppListener)?.let { it.onClose() }
    }

    override val layoutId: Int get() = R.layout.sns_fragment_terms_and_conditions

    override val viewModel: TermsAndConditionsFragmentVM get() {
        return viewModelLazy
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button label comes from a string resource, and a click removes this fragment by
        // popping the parent manager's back stack.
        view.findViewById<Button>(R.id.sns_primary_button)?.apply {
            text = this@TermsAndConditionsFragment.context?.getStringResource(R.string.sns_tos_action_accept)
            setOnClickListener { parentFragmentManager.popBackStack() }
        }

        // If the argument is missing, the text view keeps whatever the layout gives it.
        arguments?.getString(ARGS_DATA)?.let { data ->
            view.findViewById<TextView>(R.id.sns_text)?.let { textView ->
                textView.text = data.asMarkdown(requireContext())
            }
        }
    }

}

/*
 * Builds the documents screen from the shared applicant. Each new applicant value picks one
 * adapter, fills it with all documents and replaces the list's adapter. The start button's
 * visibility follows whether anything has been sent.
 */
package com.ixrevan.sns.presentation.screen.documents

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.presentation.base.adapter.SNSBaseRecyclerAdapter
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.presentation.adapters.documents.SNSRequireDocumentsAdapter
import com.ixrevan.sns.presentation.adapters.documents.SNSReviewedDocumentsAdapter
import com.ixrevan.sns.presentation.adapters.documents.SNSReviewingDocumentsAdapter
import com.ixrevan.sns.presentation.adapters.documents.SNSSubmittingDocumentsAdapter
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment

/**
 * The applicant's documents: the required list with a start action while none is sent, the
 * submitting list while some are, then the reviewing list, and the reviewed list once any is
 * reviewed (a red one reopens its step).
 */
internal class SNSDocumentsFragment : SNSBaseFragment<SNSAppViewModel>() {

    override val layoutId: Int get() = R.layout.sns_fragment_documents

    /**
     * activityViewModels gives the same SNSAppViewModel that the activity loads, so the list
     * refreshes when the activity's load finishes.
     */
    override val viewModel: SNSAppViewModel by activityViewModels()

    private val app get() = lifecycleActivity as? SNSAppActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.sns_list).apply { layoutManager = LinearLayoutManager(context) }
        val start = view.findViewById<SNSPrimaryButton>(R.id.sns_primary_button).apply {
            setOnClickListener { app?.onMoveToNextDocument() }
        }
        // Opening a document passes the value of its type to the activity.
        val open: (Document) -> Unit = { app?.openDocument(it.type.value) }
        viewModel.applicant.observe(viewLifecycleOwner) { applicant ->
            val documents = applicant.documents.orEmpty()
            // none is true on an empty list, so an applicant with no documents gets the start
            // button and the required list.
            val noneSent = documents.none { it.isSubmitted }
            start.isVisible = noneSent
            start.text = getTextResource(R.string.sns_action_start)
            // Branches are tried in order. With document A submitted and B not, the second branch
            // wins and shows the submitting list. With both submitted and A reviewed but not
            // reviewing, the third wins. When all are submitted and none is reviewed yet, the
            // reviewing list is used.
            val adapter: SNSBaseRecyclerAdapter<Document, *> = when {
                noneSent -> SNSRequireDocumentsAdapter()
                documents.any { !it.isSubmitted } -> SNSSubmittingDocumentsAdapter(open)
                documents.any { it.review != null && !it.isReviewing } -> SNSReviewedDocumentsAdapter { document ->
                    if (document.review?.answer == ReviewAnswerType.Red) open(document)
                }
                else -> SNSReviewingDocumentsAdapter()
            }
            list.adapter = adapter.apply { setItems(documents) }
        }
    }
}

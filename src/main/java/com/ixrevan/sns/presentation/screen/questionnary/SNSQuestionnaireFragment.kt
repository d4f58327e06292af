/*
 * Renders a questionnaire into a LinearLayout, one row per section and item, and keeps answers and
 * visibility in step with the view model. When the view model publishes a questionnaire, show
 * rebuilds every row, lets sections and items load saved answers, then runs onUpdateItem once.
 * Each later change from a holder reruns onUpdateItem, which folds the answers into the view model
 * and hides rows the conditions rule out. File picks go through two activity-result launchers,
 * with the target item id kept in pickingItemId across recreation, and upload and delete results
 * return through the view model to the matching holder.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.model.remote.RemoteIdDoc
import com.ixrevan.sns.core.data.source.applicant.remote.FieldTypeEnum
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.typeEnum
import com.ixrevan.sns.core.widget.SNSPrimaryButton
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import com.ixrevan.sns.presentation.screen.questionnary.views.Checkable
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSBoolViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSCountryViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSDateTimeViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSDateViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSFileViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSMultiFileViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSMultiselectViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSPhoneViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSSectionViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSSelectDropdownViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSSingleSelectViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSTextAreaViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.SNSTextViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.views.Updatable
import kotlinx.android.extensions.LayoutContainer
import com.ixrevan.sns.presentation.screen.questionnary.views.Section as SectionHolder

/**
 * The questionnaire step: one row per section and item, each with the view holder of its type.
 * Every change is kept in the view model and re-applies the conditions that hide sections and
 * items; submit checks the shown items, sends the answers and moves on.
 */
internal class SNSQuestionnaireFragment : SNSBaseFragment<SNSQuestionnaireViewModel>() {

    override val layoutId: Int get() = R.layout.sns_fragment_questionnaire

    /**
     * The factory receives the fragment's arguments, so a questionnaire, answers or countries
     * passed there become the view model's starting values.
     */
    override val viewModel: SNSQuestionnaireViewModel by viewModels {
        SNSQuestionnaireViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * Pairs the list item with its holder; lookups by item id use item.item.id, which for a
     * section row is the section id.
     */
    private class Row(val item: QuestionnaireListItem, val holder: LayoutContainer)

    /**
     * Rows keep the order in which they were added to the layout, and sections and items fold into
     * the questionnaire in that same order.
     */
    private val rows = mutableListOf<Row>()

    /** Set while rows are built, loaded or read, when their own change events are not the person's. */
    private var binding = false
    /**
     * The item that the open file picker is working for; it is saved in the instance state because
     * the picker's result can arrive after the fragment is recreated.
     */
    private var pickingItemId: String? = null

    /**
     * Registered during initialization, as registerForActivityResult must be called before the
     * fragment is started. A cancelled single pick gives a null uri, which listOfNotNull turns
     * into an empty list that upload ignores.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> upload(listOfNotNull(uri)) }
    private val pickFiles = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> upload(uris) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pickingItemId = savedInstanceState?.getString(KEY_PICKING_ITEM)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PICKING_ITEM, pickingItemId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<LinearLayout>(R.id.sns_content)
        view.findViewById<SNSPrimaryButton>(R.id.sns_primary_button).apply {
            text = getTextResource(R.string.sns_questionnaire_action_submit)
            setOnClickListener { submit() }
        }
        // Null values are skipped; each non-null questionnaire rebuilds all rows.
        viewModel.questionnaireResult.observe(viewLifecycleOwner) { it?.let { response -> show(content, response) } }
        viewModel.questionnaireSubmitSendResult.observe(viewLifecycleOwner) {
            // Moving on happens only for results sent with andContinue set.
            if (it?.andContinue == true) (lifecycleActivity as? SNSAppActivity)?.onMoveToNextDocument()
        }
        viewModel.error.observe(viewLifecycleOwner) { it?.let { e -> showThrownError(e) } }
        viewModel.uploadedDocs.observe(viewLifecycleOwner) { result ->
            val docs = result?.uploadedResults?.map { RemoteIdDoc(imageId = it.imageId) } ?: return@observe
            when (val holder = holder(result.itemId)) {
                is SNSFileViewHolder -> holder.updateWithUploadedDoc(docs.firstOrNull())
                is SNSMultiFileViewHolder -> holder.updateWithUploadedDoc(docs)
            }
        }
        viewModel.deletedDocs.observe(viewLifecycleOwner) { result ->
            when (val holder = result?.let { holder(it.itemId) }) {
                is SNSFileViewHolder -> holder.deleteImage()
                is SNSMultiFileViewHolder -> holder.deleteImage(result.deletedFileIds)
            }
        }
        // Loads only the first time: when the view is recreated, the view model still holds the
        // questionnaire and the observer above shows it again without a new request.
        if (viewModel.questionnaireResult.value == null) viewModel.loadQuestionnaire()
    }

    private fun show(content: LinearLayout, response: QuestionnaireResponse) {
        // binding stays true for the whole build, so change callbacks fired while holders are
        // created and loaded do not run onUpdateItem on half-built rows.
        binding = true
        content.removeAllViews()
        rows.clear()
        response.sections.orEmpty().forEach { section ->
            val sectionId = section.id.orEmpty()
            // A section row wraps the section's id, title and description in an Item with its
            // other fields null, so it can be hidden by id like any item.
            add(content, QuestionnaireListItem.Section(Item(sectionId, section.title, section.desc, null, null, null, null, null), sectionId))
            section.items.orEmpty().forEach { item -> listItem(item, sectionId)?.let { add(content, it) } }
        }
        // Each section's initSection receives the questionnaire returned by the previous one, and
        // every Updatable then loads from the final value; onUpdateItem at the end saves it and
        // sets visibility.
        var questionnaire = viewModel.getCurrentQuestionnaire()
        rows.forEach { row -> (row.holder as? SectionHolder)?.let { questionnaire = it.initSection(questionnaire) } }
        rows.forEach { row -> (row.holder as? Updatable)?.load(questionnaire) }
        binding = false
        onUpdateItem()
    }

    private fun listItem(item: Item, sectionId: String): QuestionnaireListItem? {
        val countries = viewModel.countriesData.value
        return when (item.typeEnum()) {
            FieldTypeEnum.text -> QuestionnaireListItem.Text(item, sectionId)
            FieldTypeEnum.textArea -> QuestionnaireListItem.TextArea(item, sectionId)
            FieldTypeEnum.phone -> QuestionnaireListItem.Phone(sectionId, item, countries)
            FieldTypeEnum.date -> QuestionnaireListItem.Date(item, sectionId)
            FieldTypeEnum.dateTime -> QuestionnaireListItem.DateTime(item, sectionId)
            FieldTypeEnum.bool -> QuestionnaireListItem.Bool(item, sectionId)
            FieldTypeEnum.select -> QuestionnaireListItem.Select(item, sectionId)
            FieldTypeEnum.selectDropdown -> QuestionnaireListItem.SelectDropdown(item, sectionId)
            FieldTypeEnum.multiSelect -> QuestionnaireListItem.MultiSelect(item, sectionId)
            FieldTypeEnum.countrySelect -> QuestionnaireListItem.CountrySelect(sectionId, item, countries)
            FieldTypeEnum.fileAttachment -> QuestionnaireListItem.FileAttachment(item, sectionId)
            FieldTypeEnum.multiFileAttachments -> QuestionnaireListItem.MultiFileAttachments(item, sectionId)
            // An item whose type maps to no known field type gets no row.
            null -> null
        }
    }

    private fun add(content: LinearLayout, item: QuestionnaireListItem) {
        // Links open with ACTION_VIEW. update ignores its argument and reruns onUpdateItem, and
        // delete sends the single image id as a list.
        val link: (String) -> Unit = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        val update: (String?) -> Unit = { onUpdateItem() }
        val delete: (String, String) -> Unit = { itemId, imageId -> viewModel.deleteFiles(itemId, listOf(imageId)) }
        // Views are inflated without attaching; addView below puts each one into content.
        fun inflate(layout: Int) = layoutInflater.inflate(layout, content, false)
        val holder = when (item) {
            is QuestionnaireListItem.Section -> SNSSectionViewHolder(item, inflate(R.layout.sns_questionnaire_section), link, update)
            is QuestionnaireListItem.Text -> SNSTextViewHolder(item, inflate(R.layout.sns_questionnaire_text), link, update)
            is QuestionnaireListItem.TextArea -> SNSTextAreaViewHolder(item, inflate(R.layout.sns_questionnaire_text_area), link, update)
            is QuestionnaireListItem.Phone -> SNSPhoneViewHolder(item, inflate(R.layout.sns_questionnaire_phone), link, update)
            is QuestionnaireListItem.Date -> SNSDateViewHolder(item, inflate(R.layout.sns_questionnaire_date), link, update)
            is QuestionnaireListItem.DateTime -> SNSDateTimeViewHolder(item, inflate(R.layout.sns_questionnaire_date_time), link, update)
            is QuestionnaireListItem.Bool -> SNSBoolViewHolder(item, inflate(R.layout.sns_questionnaire_bool), link, update)
            is QuestionnaireListItem.Select -> SNSSingleSelectViewHolder(item, inflate(R.layout.sns_questionnaire_single_select), link, update)
            is QuestionnaireListItem.SelectDropdown -> SNSSelectDropdownViewHolder(item, inflate(R.layout.sns_questionnaire_select_dropdown), link, update)
            is QuestionnaireListItem.MultiSelect -> SNSMultiselectViewHolder(item, inflate(R.layout.sns_questionnaire_multiselect), link, update)
            is QuestionnaireListItem.CountrySelect -> SNSCountryViewHolder(item, inflate(R.layout.sns_questionnaire_country), link, update)
            is QuestionnaireListItem.FileAttachment ->
                SNSFileViewHolder(item, inflate(R.layout.sns_questionnaire_file), { pick(it, pickFile::launch) }, delete, link, update)
            is QuestionnaireListItem.MultiFileAttachments ->
                SNSMultiFileViewHolder(item, inflate(R.layout.sns_questionnaire_multi_file), { pick(it, pickFiles::launch) }, delete, link, update)
        }
        content.addView(holder.containerView)
        rows += Row(item, holder)
    }

    /**
     * Folds every row's answer into the questionnaire, keeps it, and shows only the rows whose
     * conditions hold.
     */
    private fun onUpdateItem() {
        if (binding) return
        binding = true
        var questionnaire = viewModel.getCurrentQuestionnaire()
        // binding is set while holders fold in their answers, so any change callback they fire
        // returns at once instead of recursing.
        rows.forEach { row -> (row.holder as? Updatable)?.let { questionnaire = it.update(questionnaire) } }
        binding = false
        viewModel.update(questionnaire)
        // illegalItemIds are the ids whose conditions fail; a row with such an id, whether a
        // section or an item, is hidden, and every other row is shown again.
        val hidden = viewModel.checkCondition(viewModel.questionnaireResult.value?.sections).illegalItemIds.toSet()
        rows.forEach { it.holder.containerView?.isVisible = it.item.item.id !in hidden }
    }

    private fun submit() {
        // Answers and visibility are refreshed first, so only the rows shown under the latest
        // answers are checked.
        onUpdateItem()
        // map runs check on every visible Checkable before all looks at the results; a row whose
        // holder is not Checkable counts as passing.
        val checks = rows.filter { it.holder.containerView?.isVisible == true }.map { (it.holder as? Checkable)?.check() != false }
        if (checks.all { it }) viewModel.submitForm(andContinue = true)
    }

    /**
     * Returns the holder of the first row with a matching id, or null if there is none.
     */
    private fun holder(itemId: String) = rows.firstOrNull { it.item.item.id == itemId }?.holder

    private fun pick(itemId: String, launch: (String) -> Unit) {
        pickingItemId = itemId
        launch(ANY_FILE)
    }

    private fun upload(uris: List<Uri>) {
        // Nothing is uploaded without a remembered item, and an empty pick sends nothing.
        val itemId = pickingItemId ?: return
        if (uris.isNotEmpty()) viewModel.uploadFiles(requireContext(), itemId, uris)
    }

    private companion object {
        const val KEY_PICKING_ITEM = "KEY_PICKING_ITEM"
        /**
         * MIME pattern passed to both pickers so that any file type can be chosen.
         */
        const val ANY_FILE = "*/*"
    }
}

/*
 * Hosts the SDK flow in one container: it builds the service locator from the launch intent,
 * observes the shared app view model's config and applicant, and swaps fragments in
 * R.id.sns_container. The documents list is the root; terms, instructions and steps are pushed
 * over it on the back stack, and showDocuments pops back to it. Moving on after a step reloads the
 * applicant and, once it arrives, opens the first document not yet submitted. Its public methods
 * let hosted screens show progress and errors and navigate.
 */
package com.ixrevan.sns.presentation.screen

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSAppListener
import com.ixrevan.sns.core.common.getTextResource
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper
import com.ixrevan.sns.core.presentation.intro.SNSIntroHelper.Companion.IntroScene
import com.ixrevan.sns.presentation.dialogs.bottomsheet.TermsAndConditionsFragment
import com.ixrevan.sns.presentation.screen.authVerification.SNSEmailVerificationFragment
import com.ixrevan.sns.presentation.screen.authVerification.ValidationIdentifierType
import com.ixrevan.sns.presentation.screen.base.SNSBaseFragment
import com.ixrevan.sns.presentation.screen.documents.SNSAppViewModel
import com.ixrevan.sns.presentation.screen.documents.SNSDocumentsFragment
import com.ixrevan.sns.presentation.screen.documents.SNSInstructionsFragment
import com.ixrevan.sns.presentation.screen.questionnary.SNSQuestionnaireFragment
import com.ixrevan.sns.prooface.presentation.SNSFaceCaptureFragment

/**
 * The SDK's screen, started by SNSMobileSDK.launch: it loads the flow's config and the applicant,
 * shows the terms where the config has them, the documents, and each document's step in
 * R.id.sns_container.
 */
class SNSAppActivity : AppCompatActivity(), SNSAppListener {

    /**
     * Public for the hosted screens; set only in onCreate.
     */
    lateinit var serviceLocator: ServiceLocator
        private set

    private val appViewModel: SNSAppViewModel by viewModels()
    private var termsPending = false
    private var moveToNextPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate so fragments the manager restores there already find it; a
        // missing URL or token becomes an empty string.
        serviceLocator = ServiceLocator(
            intent.getStringExtra(SNSMobileSDK.EXTRA_BASE_URL).orEmpty(),
            intent.getStringExtra(SNSMobileSDK.EXTRA_ACCESS_TOKEN).orEmpty(),
            intent.getStringExtra(SNSMobileSDK.EXTRA_FLOW_NAME),
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sns_activity_app)
        // Terms are offered only on a fresh start; after a restore the back stack brings back
        // whatever was open.
        termsPending = savedInstanceState == null
        if (savedInstanceState == null) {
            // After a restore the fragment manager re-adds the earlier fragments itself, so the
            // documents screen is added only on a fresh start.
            supportFragmentManager.beginTransaction().replace(R.id.sns_container, SNSDocumentsFragment()).commit()
        }
        appViewModel.config.observe(this) { config ->
            SNSMobileSDK.dictionary = config.sdkDict.orEmpty()
            // Terms open on the first config after a fresh start, and only when the key holds
            // non-blank text; the flag below is cleared whatever the config holds, so a later
            // config update doesn't show them again.
            config.sdkDict?.get(TERMS_KEY)?.takeIf { termsPending && it.isNotBlank() }?.let { terms ->
                supportFragmentManager.beginTransaction()
                    .replace(R.id.sns_container, TermsAndConditionsFragment.newInstance(terms), TermsAndConditionsFragment.TAG)
                    .addToBackStack(null)
                    .commit()
            }
            termsPending = false
        }
        appViewModel.applicant.observe(this) { applicant ->
            if (!moveToNextPending) return@observe
            // The applicant is observed on every reload, but only a reload asked for by
            // onMoveToNextDocument navigates; clearing the flag first makes one request move once.
            moveToNextPending = false
            // A null document list, or one where every document is submitted, goes back to the
            // documents screen.
            val next = applicant.documents?.firstOrNull { !it.isSubmitted }
            if (next != null) openDocument(next.type.value) else showDocuments()
        }
        // The view model outlives rotation, so the load is skipped when it already holds an
        // applicant.
        if (appViewModel.applicant.value == null) appViewModel.load(serviceLocator.commonRepository)
    }

    /**
     * Opens the next document still to submit, or the documents screen when none is left.
     */
    fun onMoveToNextDocument() {
        // Set before loading so the applicant observer in onCreate navigates when the fresh
        // applicant arrives.
        moveToNextPending = true
        appViewModel.load(serviceLocator.commonRepository)
    }

    /**
     * Opens the step of a document over the documents screen, after its instructions where the
     * strings have them.
     */
    fun openDocument(type: String) {
        // Only the four types in STEP_SCENES open anything; any other type returns here.
        val scene = STEP_SCENES[type] ?: return
        // Clears the back stack first, so the new screen lands directly over the documents screen
        // and back returns there.
        showDocuments()
        val idDocType = appViewModel.config.value?.idDocSetType
        // Instructions come first only when the helper finds strings for this type, scene and id
        // doc set type.
        if (SNSIntroHelper(this, type, scene.sceneName, idDocType).hasResources()) {
            show(SNSInstructionsFragment.newInstance(type, scene.sceneName, idDocType))
        } else {
            openStep(type)
        }
    }

    /**
     * Chooses the step screen by type; every type not named here, SELFIE included, gets the face
     * capture screen with the type as its argument.
     */
    fun openStep(type: String) {
        show(
            when (type) {
                QUESTIONNAIRE -> SNSQuestionnaireFragment()
                PHONE_VERIFICATION -> SNSEmailVerificationFragment.newInstance(ValidationIdentifierType.PHONE)
                EMAIL_VERIFICATION -> SNSEmailVerificationFragment.newInstance(ValidationIdentifierType.EMAIL)
                else -> SNSFaceCaptureFragment().apply { arguments = bundleOf(EXTRA_ID_DOC_SET_TYPE to type) }
            }
        )
    }

    private fun show(fragment: Fragment) {
        // Each screen goes on the back stack, so back pops it instead of closing the activity.
        supportFragmentManager.beginTransaction().replace(R.id.sns_container, fragment).addToBackStack(null).commit()
    }

    private fun showDocuments() {
        // Pops every entry at once and synchronously, leaving the documents fragment, which was
        // added without a back stack entry.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun showProgress(show: Boolean) {
        findViewById<View>(R.id.sns_progress).isVisible = show
        // Showing progress hides the last error; hiding progress leaves the error as it was.
        if (show) findViewById<TextView>(R.id.sns_error_text).isVisible = false
    }

    fun showThrownError(exception: Exception) {
        findViewById<TextView>(R.id.sns_error_text).apply {
            isVisible = true
            // Network errors get a fixed string, API errors their description or else their code,
            // and anything else its message or else its toString.
            text = when (exception) {
                is SNSException.Network -> getTextResource(R.string.sns_oops_network_html)
                is SNSException.Api -> exception.description ?: exception.code.toString()
                else -> exception.message ?: exception.toString()
            }
        }
    }

    /**
     * The activity's own back runs when the container holds no SNSBaseFragment.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.sns_container) as? SNSBaseFragment<*>)?.onBackPressed()
            ?: super.onBackPressed()
    }

    override fun onClose() {
        finish()
    }

    companion object {
        /** The strings dictionary key of the terms text, in markdown. */
        const val TERMS_KEY = "sns_tos_text"
        const val EXTRA_ID_DOC_SET_TYPE = "EXTRA_ID_DOC_SET_TYPE"
        const val QUESTIONNAIRE = "QUESTIONNAIRE"
        const val PHONE_VERIFICATION = "PHONE_VERIFICATION"
        const val EMAIL_VERIFICATION = "EMAIL_VERIFICATION"
        const val SELFIE = "SELFIE"
        /**
         * Maps each type openDocument handles to the intro scene whose strings decide whether
         * instructions come first; phone and email share the data scene.
         */
        private val STEP_SCENES = mapOf(
            QUESTIONNAIRE to IntroScene.QUESTIONNAIRE,
            PHONE_VERIFICATION to IntroScene.DATA,
            EMAIL_VERIFICATION to IntroScene.DATA,
            SELFIE to IntroScene.PHOTOSELFIE,
        )
    }
}

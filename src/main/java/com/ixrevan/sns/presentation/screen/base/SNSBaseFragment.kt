/*
 * Base for the SDK's screens, which must be hosted by SNSAppActivity. Subclasses supply a layout
 * and a view model. onCreateView inflates the layout, and onViewCreated links the view model's
 * progress and error LiveData to the activity for as long as the view lives. Back navigation and
 * error display also go through the hosting activity.
 */
package com.ixrevan.sns.presentation.screen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSAppListener
import com.ixrevan.sns.core.common.getTextResource
import com.ixrevan.sns.presentation.screen.SNSAppActivity

/**
 * A screen of the SDK in SNSAppActivity: it inflates [layoutId] and shows its view model's
 * progress and thrown errors.
 */
abstract class SNSBaseFragment<VM : SNSBaseViewModel> : Fragment() {

    abstract val layoutId: Int

    abstract val viewModel: VM

    /**
     * Throws if the fragment is detached or its activity is not SNSAppActivity; lifecycleActivity
     * below gives null instead.
     */
    val serviceLocator: ServiceLocator
        get() = (requireActivity() as SNSAppActivity).serviceLocator

    val lifecycleActivity: FragmentActivity?
        get() = activity

    fun getTextResource(@StringRes resId: Int): CharSequence = requireContext().getTextResource(resId)

    /**
     * Back goes to the screen below, and closes the SDK on the first one.
     */
    open fun onBackPressed() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            (lifecycleActivity as? SNSAppListener)?.onClose()
        }
    }

    fun showThrownError(exception: Exception) {
        (lifecycleActivity as? SNSAppActivity)?.showThrownError(exception)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.showProgress.observe(viewLifecycleOwner) { (lifecycleActivity as? SNSAppActivity)?.showProgress(it) }
        // Only non-null content returned by getContentIfNotHandled reaches showThrownError.
        viewModel.throwErrorAction.observe(viewLifecycleOwner) { event -> event.getContentIfNotHandled()?.let { showThrownError(it) } }
    }
}

/*
 * A view model for the terms sheet that adds nothing to the base view model.
 */
package com.ixrevan.sns.presentation.dialogs.bottomsheet

import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel

internal class TermsAndConditionsFragmentVM : SNSBaseViewModel()
